// Stand-in for the JAI API, which no package registry serves; written from the calls this project makes.
package javax.media.jai;

import java.util.HashMap;

public class ParameterBlockJAI {

    final HashMap<String, Object> params = new HashMap<>();

    public ParameterBlockJAI(String operationName, String modeName) {
    }

    public ParameterBlockJAI setParameter(String name, Object value) {
        params.put(name, value);
        return this;
    }
}
