/*
 * Holds one source element: either an inline value array or an accessor that reads a window of a
 * value array cached under accessorSource. initialize registers the source in the element cache by
 * id and initializes its value array and asset. Each typed getter prefers the accessor: it
 * resolves the array through the cache and cuts out count times stride elements from offset. It
 * falls back to the inline array, and with neither it prints a message and returns null.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

/**
 * The source element containing the data source.
 * 
 */
 final class Source extends AbstractIdElement {
    
    String name = null;
    Asset asset = null;
    ValueArray valueArray = null; // float, float1, float2, float3, float 4, bool, int, idref, name
    String accessorSource = null; // URI
    int accessorCount = 0;
    int accessorOffset = 0;
    /**
     * accessorCount, accessorOffset and accessorStride define the accessor window; with the
     * default stride of 1 the window is accessorCount elements long.
     */
    int accessorStride = 1;
    final ArrayList<Param> accessorParamList = new ArrayList<>();
    int numReferences = 0;
    
    @Override
    void initialize(ElementBase elemBase, ElementCache cache) {
        super.initialize(elemBase, cache);
        // Without an id the source is not registered, so it cannot be found through the cache by
        // id.
        if (id != null) {
            cache.putSource(id, this);
        }
        if (valueArray != null) {
            valueArray.initialize(elemBase, cache);
        }
        if (asset != null) {
            asset.initialize(elemBase, cache);
        }
    }

    @Override
    void clear() {
        // Drops the data and accessor params before the base class clears its own state.
        valueArray = null;
        accessorParamList.clear();
        super.clear();
    }

    boolean isAccessor() {
        return (accessorSource != null);
    }

    /**
     * Returns count times stride after checking that the window fits inside the data. The product
     * is taken as long so large counts cannot wrap to a small int. E.g. count 3, stride 2, offset
     * 1 and data length 8 give 6, since 1 + 6 = 7 is at most 8, while offset 3 throws because 3 +
     * 6 = 9 exceeds 8.
     */
    private int accessorLength(int dataLength) {
        long newLength = (long) accessorCount * accessorStride;
        if (accessorOffset < 0 || newLength < 0 || accessorOffset + newLength > dataLength) {
            throw new IndexOutOfBoundsException("Source accessor out of range : count = " + accessorCount
                + ", stride = " + accessorStride + ", offset = " + accessorOffset + ", length = " + dataLength);
        }
        return (int) newLength;
    }

    boolean[] getBoolArray() {
        boolean[] booleanArray = null;
        if (accessorSource != null) { // also accessorStride, accessorCount, accessorOffset and accessorParamList
            booleanArray = cache.getValueArray(accessorSource).getBoolArray();
            int newLength = accessorLength(booleanArray.length);
            // When the window covers the whole array from offset 0, no copy is made here and the
            // fetched array is returned as is. Otherwise the window is copied, e.g. offset 1 and
            // length 6 copy indices 1 to 6.
            if (accessorOffset > 0 || newLength != booleanArray.length) { // not in order
                boolean[] newArr = new boolean[newLength];
                System.arraycopy(booleanArray, accessorOffset, newArr, 0, newLength);
                booleanArray = newArr;
            }
        } else if (valueArray != null) {
            booleanArray = valueArray.getBoolArray();
        } else {
            // With neither accessor nor inline data the method returns null, so callers must
            // handle that case.
            System.out.println("Source Type.BOOL : accessorSource is null && valueArray is null !");
        }
        return booleanArray;
    }

    float[] getFloatArray() {
        float[] floatArray = null;
        if (accessorSource != null) { // also accessorStride, accessorCount, accessorOffset and accessorParamList
            // The referenced array is fetched from the cache on each call; accessorParamList plays
            // no part in choosing the window.
            floatArray = cache.getValueArray(accessorSource).getFloatArray();
            int newLength = accessorLength(floatArray.length);
            if (accessorOffset > 0 || newLength != floatArray.length) { // not in order
                float[] newArr = new float[newLength];
                System.arraycopy(floatArray, accessorOffset, newArr, 0, newLength);
                floatArray = newArr;
            }
        } else if (valueArray != null) {
            floatArray = valueArray.getFloatArray();
        } else {
            System.out.println("Source Type.FLOAT : accessorSource is null && valueArray is null !");
        }
        return floatArray;
    }

    int[] getIntArray() {
        int[] intArray = null;
        if (accessorSource != null) { // also accessorStride, accessorCount, accessorOffset and accessorParamList
            // Same window rule as getBoolArray, applied to int data.
            intArray = cache.getValueArray(accessorSource).getIntArray();
            int newLength = accessorLength(intArray.length);
            if (accessorOffset > 0 || newLength != intArray.length) { // not in order
                int[] newArr = new int[newLength];
                System.arraycopy(intArray, accessorOffset, newArr, 0, newLength);
                intArray = newArr;
            }
        } else if (valueArray != null) {
            intArray = valueArray.getIntArray();
        } else {
            System.out.println("Source Type.INT : accessorSource is null && valueArray is null !");
        }
        return intArray;
    }
    
    String[] getNameArray() {
        String[] nameArray = null;
        if (accessorSource != null) { // also accessorStride, accessorCount, accessorOffset and accessorParamList
            // Same window rule, applied to name strings.
            nameArray = cache.getValueArray(accessorSource).getNameArray();
            int newLength = accessorLength(nameArray.length);
            if (accessorOffset > 0 || newLength != nameArray.length) { // not in order
                String[] newArr = new String[newLength];
                System.arraycopy(nameArray, accessorOffset, newArr, 0, newLength);
                nameArray = newArr;
            }
        } else if (valueArray != null) {
            nameArray = valueArray.getNameArray();
        } else {
            System.out.println("Source Type.NAME : accessorSource is null && valueArray is null !");
        }
        return nameArray;
    }

    String[] getIdRefArray() {
        String[] idRefArray = null;
        if (accessorSource != null) { // also accessorStride, accessorCount, accessorOffset and accessorParamList
            // Same window rule, applied to IDREF strings.
            idRefArray = cache.getValueArray(accessorSource).getIdRefArray();
            int newLength = accessorLength(idRefArray.length);
            if (accessorOffset > 0 || newLength != idRefArray.length) { // not in order
                String[] newArr = new String[newLength];
                System.arraycopy(idRefArray, accessorOffset, newArr, 0, newLength);
                idRefArray = newArr;
            }
        } else if (valueArray != null) {
            idRefArray = valueArray.getIdRefArray();
        } else {
            System.out.println("Source Type.ID_REF : accessorSource is null && valueArray is null !");
        }
        return idRefArray;
    }
    
}
