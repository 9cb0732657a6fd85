package com.interactivemesh.jfx.importer.col;

/**
 * The value of a newparam or setparam: a typed array, an enum name, a surface or a sampler.
 */
interface ParamFX {

    /**
     * F float, I int, B bool, E enum, SU surface, SA sampler.
     */
    enum NewSetType {F, I, B, E, SU, SA}

    enum NewSetMatrix {NONE, F3x3, F4x4, UNSUPPORTED}

    void print();

    NewSetType getType();

    void setType(NewSetType type);

    NewSetMatrix getMatrixType();

    void setMatrixType(NewSetMatrix matrix);

    String getUnsuppMatrixName();

    void setUnsuppMatrixName(String name);

    String getEnumName();

    void setEnumName(String name);

    Surface getSurface();

    void setSurface(Surface surface);

    Sampler getSampler();

    void setSampler(Sampler sampler);

    int getLength();

    void setLength(int length);

    void setArray(Object array);

    int[] getBoolsAsInts();

    boolean[] getBools();

    float[] getFloats();

    int[] getInts();
}
