package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Asset information of a COLLADA file.
 *
 */
public final class ColAsset {

    String version = null;

    ArrayList<Contributor> contributorList = null;
    String keywords = null;

    GregorianCalendar modCal = null;

    String modString = null;

    GregorianCalendar creCal = null;

    String creString = null;
    String revision = null;
    String subject = null;
    String title = null;

    // up_axis 0=X_UP, 1=Y_UP, 2=Z_UP
    UpAxis upAxis = UpAxis.Y_UP;

    // unit name as in exported file (default = "meter")
    String unitName = "meter";
    // unit in meters as in exported file (default = 1.0f)
    float unitMeter = 1f;

    /* protected / package */ ColAsset() {}

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return Contributor[] or null
     */
    public Contributor[] getContributors() {
        Contributor[] contribs = null;
        if (contributorList != null && contributorList.size() > 0) {
            contribs = new Contributor[contributorList.size()];
            int i = 0;
            for (Contributor c : contributorList) {
                contribs[i++] = c;
            }
        }
        return contribs;
    }

    /**
     * @return the date/time created
     */
    public String getCreatedDate() {
        return creString;
    }

    /**
     * @return the keywords or null
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * @return the date/time modified
     */
    public String getModifiedDate() {
        return modString;
    }

    /**
     * @return the revision or null
     */
    public String getRevision() {
        return revision;
    }

    /**
     * @return the subject or null
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return the title or null
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the unit name as in exported file (default = "meter")
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * @return the unit in meters as in exported file (default = 1.0f)
     */
    public float getUnitMeter() {
        return unitMeter;
    }

    /**
     * @return the upAxis
     */
    public UpAxis getUpAxis() {
        return upAxis;
    }

    /**
     * The up axis values as an enum.
     */
    public enum UpAxis {X_UP, Y_UP, Z_UP}

    /**
     * Details of the contributor(s) to the COLLADA asset.
     */
    public static final class Contributor {
        String author = null;
        String atool = null;
        String comments = null;
        String copyright = null;
        String source = null;

        /* protected / package */ Contributor() {}

        /**
         * @return the author(s) or null
         */
        public String getAuthor() {
            return author;
        }

        /**
         * @return the authoringTool or null
         */
        public String getAuthoringTool() {
            return atool;
        }

        /**
         * @return the comments or null
         */
        public String getComments() {
            return comments;
        }

        /**
         * @return the copyright or null
         */
        public String getCopyright() {
            return copyright;
        }

        /**
         * @return the sourceData or null
         */
        public String getSourceData() {
            return source;
        }

    } // end Contributor
}
