package com.interactivemesh.jfx.importer.col;

/**
 * The state behind NewParam and SetParam.
 */
final class ParamFXImp {

    ParamFX.NewSetType type = null;
    ParamFX.NewSetMatrix matrix = ParamFX.NewSetMatrix.NONE;
    String unsupportedMatrix = null;
    String enumString = null;
    Surface surface = null;
    Sampler sampler = null;
    int length = 0;
    Object array = null;

    /**
     * A bool array as 1 and 0, or null when no bool array is set.
     */
    int[] getBoolsAsInts() {
        if (!(array instanceof boolean[])) {
            return null;
        }
        boolean[] bools = (boolean[]) array;
        int[] ints = new int[bools.length];
        for (int i = 0; i < bools.length; i++) {
            ints[i] = bools[i] ? 1 : 0;
        }
        return ints;
    }
}
