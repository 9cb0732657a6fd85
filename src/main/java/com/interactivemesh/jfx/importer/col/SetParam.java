/*
 * Represents one setparam of an effect instance: the ref it targets, an optional program, and the
 * typed value that comes with it. The ParamFX getters and setters all forward to a private
 * ParamFXImp, which holds the type, matrix kind, enum name, surface, sampler, length and value
 * array. The array is stored untyped through setArray, and getType tells which of getFloats,
 * getInts or getBools fits it.
 */
package com.interactivemesh.jfx.importer.col;

/**
 * Setparam with a ref and an optional program.<br>
 * <br>
 *
 *  <pre><xmp>{@code <instance_effect url="#myEffect">
 *      <setparam ref="refName">...</setparam>
 *      ...
 *      <technique_hint ref="normal" profile="COMMON"/>
 *  </instance_effect>}</xmp></pre>
 *  
 *  */
final class SetParam extends AbstractElement implements ParamFX {
    
    /**
     * Created in the constructor and never replaced, so every ParamFX call reads and writes this
     * one object.
     */
    private ParamFXImp paramFXImp = null; // implementation 
    private String ref = null;
    private String program = null;

    /**
     * ref and program are stored as given and may be null.
     */
    SetParam(String ref, String program) {
        this.ref = ref;
        this.program = program;
        this.paramFXImp = new ParamFXImp();
    }
    
    @Override
    void initialize(ElementBase elemBase, ElementCache cache) {
        super.initialize(elemBase, cache);
    }
    
    // own part 
    
    String getRef() {
        return ref;
    }
    
    String getProgram() {
        return program;
    }

    // part of ParamFX Implementation

    // test 
    @Override
    public void print() {
        System.out.println("SetParam type       = " + paramFXImp.type);
        System.out.println("SetParam ref        = " + ref);
        System.out.println("SetParam program    = " + program);
        System.out.println("SetParam length     = " + paramFXImp.length);
        System.out.println("SetParam enumString = " + paramFXImp.enumString);
        if (paramFXImp.surface != null) {
            System.out.println("SetParam surface    = " + paramFXImp.surface.type());
        }
        if (paramFXImp.sampler!= null) {
            System.out.println("SetParam sampler    = " + paramFXImp.sampler.type());
        }
        if (paramFXImp.type == ParamFX.NewSetType.F) {
            float[] floatArr = getFloats();
            StringBuilder buff = new StringBuilder();
            for(float f : floatArr) {
                buff.append(f);
                buff.append(' ');
            }
            System.out.println("SetParam floats = " + buff.toString());
        } else if (paramFXImp.type == ParamFX.NewSetType.I) {
            int[] intArr = getInts();
            StringBuilder buff = new StringBuilder();
            for(int i : intArr) {
                buff.append(i);
                buff.append(' ');
            }
            System.out.println("SetParam ints = " + buff.toString());
        } else if (paramFXImp.type == ParamFX.NewSetType.B) {
            boolean[] boolArr = getBools();
            StringBuilder buff = new StringBuilder();
            for(boolean b : boolArr) {
                buff.append(b);
                buff.append(' ');
            }
            System.out.println("SetParam bools = " + buff.toString());
        }
    }
    
    // setter & getter methods
    
    @Override
    public ParamFX.NewSetType getType() {
        return paramFXImp.type;
    }
    
    @Override
    public void setType(ParamFX.NewSetType type) {
        paramFXImp.type = type;
    }
    
    @Override
    public ParamFX.NewSetMatrix getMatrixType() {
        return paramFXImp.matrix;
    }

    @Override
    public void setMatrixType(ParamFX.NewSetMatrix matrix) {
        paramFXImp.matrix = matrix;
    }

    @Override
    public String getUnsuppMatrixName() {
        return paramFXImp.unsupportedMatrix;
    }

    @Override
    public void setUnsuppMatrixName(String str) {
        this.paramFXImp.unsupportedMatrix = str;
    }

    @Override
    public String getEnumName() {
        return paramFXImp.enumString;
    }
    
    @Override
    public void setEnumName(String str) {
        this.paramFXImp.enumString = str;
    }

    @Override
    public Surface getSurface() {
        return paramFXImp.surface;
    }

    @Override
    public void setSurface(Surface surface) {
        this.paramFXImp.surface = surface;
    }

    @Override
    public Sampler getSampler() {
        return paramFXImp.sampler;
    }

    @Override
    public void setSampler(Sampler sampler) {
        this.paramFXImp.sampler = sampler;
    }
    
    @Override
    public int getLength() {
        return paramFXImp.length;
    }

    @Override
    public void setLength(int len) {
        paramFXImp.length = len;
    }

    /**
     * Accepts any object; the typed getters below cast it back, so the stored array must be a
     * boolean[], float[] or int[] that agrees with the type set.
     */
    @Override
    public void setArray(Object array) {
        paramFXImp.array = array;
    }

    /**
     * Conversion is done by ParamFXImp from the stored array.
     */
    @Override
    public int[] getBoolsAsInts() {
        return paramFXImp.getBoolsAsInts();
    }
    
    @Override
    public boolean[] getBools() {
        // Throws ClassCastException if the stored array is not a boolean[]; returns null if no
        // array was set.
        return (boolean[])paramFXImp.array;
    }

    @Override
    public float[] getFloats() {
        // Same cast rule, for float[].
        return (float[])paramFXImp.array;
    }

    @Override
    public int[] getInts() {
        // Same cast rule, for int[].
        return (int[])paramFXImp.array;
    }
    
}
