package javax.media.jai;

public class ParameterBlockJAI {

    public ParameterBlockJAI(String operationName, String modeName) {
    }

    public ParameterBlockJAI setParameter(String name, Object value) {
        return this;
    }
}
