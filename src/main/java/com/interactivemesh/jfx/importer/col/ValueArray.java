/*
 * Holds one typed value array of a COLLADA source, with its count and range attributes, and
 * registers itself by id in the ElementCache when initialised.
 */
package com.interactivemesh.jfx.importer.col;

final class ValueArray extends AbstractIdElement {

    enum Type {

        BOOL, FLOAT, INT, NAME, ID_REF;
    }
    String name = null;
    int count = 0;
    int digits = 6;
    int magnitude = 38;
    int minInclusive = Integer.MIN_VALUE;
    int maxInclusive = Integer.MAX_VALUE;
    final ValueArray.Type dataType;
    /**
     * Stored untyped, so a getter that does not match dataType throws ClassCastException. Each
     * getter returns null before setArray or after clear.
     */
    private Object array = null;

    ValueArray(final Type dataType) {
        this.dataType = dataType;
    }

    @Override
    void initialize(final ElementBase eb, final ElementCache ec) {
        super.initialize(eb, ec);
        if (id != null) {
            ec.putValueArray(id, this);
        }
    }

    @Override
    void clear() {
        array = null;
    }

    void setArray(Object array) {
        this.array = array;
    }

    boolean[] getBoolArray() {
        return (boolean[]) array;
    }

    float[] getFloatArray() {
        return (float[]) array;
    }

    int[] getIntArray() {
        return (int[]) array;
    }

    String[] getNameArray() {
        return (String[]) array;
    }

    String[] getIdRefArray() {
        return (String[]) array;
    }
}
