package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.ImportException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Text splitting and path helpers for the parsers. The split methods read whitespace separated
 * values and fill at most the length of the target array.
 */
final class CUtils {

    String trimString(char[] chars, int length) {
        return new String(chars, 0, length).trim();
    }

    void splitFloatInto(String str, float[] floats) {
        int i = 0;
        for (String token : splitString(str)) {
            if (i >= floats.length) {
                break;
            }
            floats[i++] = Float.parseFloat(token);
        }
    }

    /**
     * Float arrays of a source. A and B give the same result.
     */
    void splitFloatIntoA(char[] chars, int length, float[] floats) {
        splitFloats(chars, length, floats);
    }

    void splitFloatIntoB(char[] chars, int length, float[] floats) {
        splitFloats(chars, length, floats);
    }

    private void splitFloats(char[] chars, int length, float[] floats) {
        String[] tokens = new String[floats.length];
        int n = splitStrings(chars, length, tokens);
        for (int i = 0; i < n; i++) {
            floats[i] = Float.parseFloat(tokens[i]);
        }
    }

    /**
     * Non-negative integers, such as the indices of p and vcount. A sign throws.
     */
    void splitIntegerInto(char[] chars, int length, int[] ints) {
        int i = 0;
        int pos = 0;
        while (i < ints.length) {
            while (pos < length && Character.isWhitespace(chars[pos])) {
                pos++;
            }
            if (pos >= length) {
                break;
            }
            int value = 0;
            while (pos < length && !Character.isWhitespace(chars[pos])) {
                int digit = chars[pos] - '0';
                if (digit < 0 || digit > 9) {
                    throw new ImportException("CUtils : not a non-negative integer at = " + new String(chars, 0, length).substring(pos));
                }
                value = value * 10 + digit;
                pos++;
            }
            ints[i++] = value;
        }
    }

    /**
     * Integers that may be negative, such as the joint indices of a skin's v.
     */
    void splitPosNegIntsInto(char[] chars, int length, int[] ints) {
        String[] tokens = new String[ints.length];
        int n = splitStrings(chars, length, tokens);
        for (int i = 0; i < n; i++) {
            ints[i] = Integer.parseInt(tokens[i]);
        }
    }

    void splitStringInto(char[] chars, int length, String[] strings) {
        splitStrings(chars, length, strings);
    }

    private int splitStrings(char[] chars, int length, String[] strings) {
        int i = 0;
        int pos = 0;
        while (i < strings.length) {
            while (pos < length && Character.isWhitespace(chars[pos])) {
                pos++;
            }
            if (pos >= length) {
                break;
            }
            int start = pos;
            while (pos < length && !Character.isWhitespace(chars[pos])) {
                pos++;
            }
            strings[i++] = new String(chars, start, pos - start);
        }
        return i;
    }

    ArrayList<String> splitString(String str) {
        ArrayList<String> list = new ArrayList<>();
        for (String token : str.trim().split("\\s+")) {
            if (token.length() > 0) {
                list.add(token);
            }
        }
        return list;
    }

    /**
     * A URL ("file:/...", "http://...") or an absolute path ("/models/a.dae", "C:/models/a.dae")
     * gives a URL, a relative path null.
     */
    URL getUrlForAbsolutPath(String path) {
        if (path == null || path.length() < 1) {
            return null;
        }
        try {
            if (path.matches("[A-Za-z][A-Za-z0-9+.\\-]+:.*")) {
                return new URL(path);
            }
            if (path.matches("[A-Za-z]:/.*")) {
                return new URL("file", null, normalizePath("/", path));
            }
            if (path.charAt(0) == '/') {
                return new URL("file", null, normalizePath("/", path.substring(1)));
            }
        } catch (MalformedURLException ex) {
            System.out.println("CUtils : no URL for path = " + path);
        }
        return null;
    }

    /**
     * Resolves a relative path against the directory of the base, e.g. "../tex/a.png" against
     * "/models/car/" gives "/models/tex/a.png".
     */
    URL getUrlForRelativePath(CImporterImpl.BaseURL baseUrl, String path) {
        if (baseUrl == null || path == null) {
            return null;
        }
        try {
            return new URL(baseUrl.protocol, baseUrl.host, baseUrl.port, normalizePath(baseUrl.path, path));
        } catch (MalformedURLException ex) {
            System.out.println("CUtils : no URL for path = " + path);
            return null;
        }
    }

    /**
     * Appends path to the directory basePath (ending with "/") and folds "./" and "../", e.g.
     * "/a/b/" and "../c/./d.png" give "/a/c/d.png". "../" never climbs above the root.
     */
    String normalizePath(String basePath, String path) {
        ArrayList<String> parts = new ArrayList<>();
        for (String part : (basePath + path).split("/", -1)) {
            if (part.equals("..")) {
                if (parts.size() > 1) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }
}
