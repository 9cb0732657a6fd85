/*
 * Describes one image element: the start-tag attributes, the init_from path set by the parser, and
 * a lazily loaded JavaFX Image. getImage resolves the path to a URL, first as an absolute path and
 * then relative to the cache's base URL, and picks a loader by file extension. It records the
 * image with its path in the cache, and keeps the image until clear drops it.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.FilePath;
import com.interactivemesh.jfx.importer.ImportException;

import java.io.IOException;
import java.net.URL;

import javafx.scene.image.Image;

import javax.xml.stream.XMLStreamReader;

/**
 * id - Unique hierarchical identifier (required)
 * name - A text string value (optional)
 * width - int
 * height - int
 * depth - int
 *
 * initFrom - anyURI
 * format - A text string value
 */
final class ImageC extends AbstractIdElement {

    String name = null;
    String format = null;
    int height = 0;
    int width = 0;
    int depth = 1;
    String initFrom = null;

    Asset asset = null;
    Extra extra = null;  // There must be at most one extra child element

    private Image image = null;

    ImageC() {
        super();
    }

    @Override
    void initialize(ElementBase base, ElementCache cache) {

        super.initialize(base, cache);

        if (id != null) {
            cache.putImage(id, this);  // image can miss a id
        }

        if (asset != null) {
            asset.initialize(base, cache);
        }

        if (extra != null) {
            extra.initialize(base, cache);
        }
    }

    void clear() {

        image = null;
    }

    /**
     * Absent attributes keep their defaults (height 0, width 0, depth 1); a non-numeric size makes
     * Integer.parseInt throw NumberFormatException.
     */
    void getAttributes(XMLStreamReader xR) {

        id = xR.getAttributeValue(null, "id");

        name = xR.getAttributeValue(null, "name");

	    format = xR.getAttributeValue(null, "format");

        String value = xR.getAttributeValue(null, "height");
        if (value != null)
            height = Integer.parseInt(value);

        value = xR.getAttributeValue(null, "width");
        if (value != null)
            width = Integer.parseInt(value);

        value = xR.getAttributeValue(null, "depth");
        if (value != null)
            depth = Integer.parseInt(value);
    }

    Image getImage() {

        // Loading happens once, and later calls return the same Image until clear resets the
        // field.
        if (image == null) {

	        if (initFrom == null || initFrom.length() < 1)
		        throw new ImportException("Can't create URL for image: init_from is null!");

	        // A path such as "tex\wood.png" becomes "tex/wood.png" before either URL lookup is
	        // tried.
	        String path = initFrom.replace('\\', '/');  // Windows separators to '/'
	        URL imgURL = base.cUtils.getUrlForAbsolutPath(path);
	        if (imgURL == null)
		        imgURL = base.cUtils.getUrlForRelativePath(cache.getBaseURL(), path);
            if (imgURL == null)
                throw new ImportException("Can't create URL for image from path = \n" + path);

            String imgPath = imgURL.toExternalForm();
            // The extension is the text after the last dot of the URL's external form, so
            // ".../wood.png" gives "png". With no dot, lastIndexOf returns -1 and the whole string
            // is taken.
            String fileExt = imgPath.substring(imgPath.lastIndexOf('.') + 1);

	        try {
                // TGA and TIFF files always go through the image factory, because those branches
                // call it regardless of isWritableImage.
                if (fileExt.equalsIgnoreCase("tga"))
                    image = base.imgFactory.readImage(fileExt, imgURL);
                else if (fileExt.equalsIgnoreCase("tif") || fileExt.equalsIgnoreCase("tiff"))
                    image = base.imgFactory.readImage(fileExt, imgURL);
                else {         // Create writable image if requested
                    // Other formats use the factory only when writable images are requested. A
                    // null result, or no request at all, falls back to the JavaFX Image
                    // constructor.
                    if (base.isWritableImage) {
                        image = base.imgFactory.readImage(fileExt, imgURL);
                    }
                    if (image == null)  // Fall back to JavaFX image loading
                        image = new Image(imgPath);
		        }
            } catch (IOException ex) {
                // An IOException from the factory is rethrown as ImportException carrying the URL
                // and the cause.
                throw new ImportException("Can't create image for URL = \n" + imgURL.toString(), ex);
		    }

            // The cache maps the Image object to both the normalized path and the resolved URL.
            cache.putImagePath(image, new FilePath(path, imgURL));
        }

        return image;
    }
}
