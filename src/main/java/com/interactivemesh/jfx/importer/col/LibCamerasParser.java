/*
 * Streaming parser for library_cameras that fills a LibCameras with CameraC objects. Nested flags
 * track which enclosing elements are open: camera, optics, orthographic or perspective, and a
 * numeric leaf. startElement reacts to a tag only inside the right parents, and endElement clears
 * each flag as its element closes. Numeric leaves record their sid on start, buffer text while
 * isCharacter is set, and are parsed as floats on end. Unsupported children go to a null parser,
 * and closing library_cameras returns control to the COLLADA parser.
 */
package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

/**
 * Elements:
 * 	asset		(0..1)
 * 	<camera>	(1..n)
 * 	<extra>		(0..n)
 */
final class LibCamerasParser extends AbstractElementParserChar {

	private COLLADAParser colladaParser = null;

	private LibCameras libCameras = null;

	private boolean isCamera = false;
	private CameraC currCamera = null;
		private boolean isOptics = false;
			// technique_common:
			private boolean isOrthographic = false;
			private boolean isPerspective = false;
			private boolean isCharacter = false;

	LibCamerasParser(COLLADAParser colladaParser, LibCameras libCameras) {

		super(colladaParser.cfp);

		this.colladaParser = colladaParser;
		this.libCameras = libCameras;

		arrRemaining = 200;
		charArray = new char[arrRemaining];
	}

	void setup(LibCameras libCameras) {

		this.libCameras = libCameras;

		arrPos = 0;
		arrRemaining = charArray.length;
	}

	void doClose() {
		colladaParser = null;
		charArray = null;
	}

	void startElement(String eleName) {

		if (isCamera) {
			if (isOptics) {
				// Inside a projection, the leaves shared by both kinds are checked first, then
				// those specific to the active kind.
				if (isOrthographic || isPerspective) {  // handle all common elements of orthographic and perspective
					if (eleName.equals("aspect_ratio")) {
						currCamera.aspectRatioSID = cfp.xR.getAttributeValue(null, "sid");
						isCharacter = true;
					} else  if (eleName.equals("znear")) {
						currCamera.zNearSID = cfp.xR.getAttributeValue(null, "sid");
						isCharacter = true;
					} else  if (eleName.equals("zfar")) {
						currCamera.zFarSID = cfp.xR.getAttributeValue(null, "sid");
						isCharacter = true;
					}

					if (isOrthographic) {
						if (eleName.equals("xmag")) {
							currCamera.xMagSID = cfp.xR.getAttributeValue(null, "sid");
							isCharacter = true;
						} else if (eleName.equals("ymag")) {
							currCamera.yMagSID = cfp.xR.getAttributeValue(null, "sid");
							isCharacter = true;
						} else if (eleName.equals("extra")) {
							cfp.setNullParser(this, eleName);
						}
					} else if (isPerspective) {
						if (eleName.equals("xfov")) {
							currCamera.xFovSID = cfp.xR.getAttributeValue(null, "sid");
							isCharacter = true;
						} else if (eleName.equals("yfov")) {
							currCamera.yFovSID = cfp.xR.getAttributeValue(null, "sid");
							isCharacter = true;
						} else if (eleName.equals("extra")) {
							cfp.setNullParser(this, eleName);
						}
					}
					// The buffer is reset at every start tag inside a projection, so each numeric
					// value is read from an empty buffer.
					arrPos = 0;
					arrRemaining = charArray.length;
				} else if (eleName.equals("orthographic")) {
					currCamera.isPerspective = false;
					isOrthographic = true;
				} else if (eleName.equals("perspective")) {
					currCamera.isPerspective = true;
					isPerspective = true;
				} else if (eleName.equals("technique")) {
					// Only technique_common content is read; any profile-specific technique block
					// is skipped whole.
					System.out.println("LibCamerasParser Camera : technique not supported, profil = " + cfp.xR.getAttributeValue(null, "profile"));
					cfp.setNullParser(this, eleName);
				} else if (eleName.equals("extra")) {
					cfp.setNullParser(this, eleName);
				}
			} else if (eleName.equals("optics")) {
				isOptics = true;
			} else if (eleName.equals("imager")) {
				cfp.setNullParser(this, eleName);
			} else if (eleName.equals("asset")) {
				Asset asset = new Asset();
				currCamera.asset = asset;
				cfp.setAssetParser(this, asset);
			} else if (eleName.equals("extra")) {
				cfp.setNullParser(this, eleName);
			}
		}

		else if (eleName.equals("camera")) {
			currCamera = new CameraC();
			currCamera.id = cfp.xR.getAttributeValue(null, "id");
			currCamera.name = cfp.xR.getAttributeValue(null, "name");

			libCameras.addCamera(currCamera);

			isCamera = true;
		} else if (eleName.equals("asset")) {
			Asset asset = new Asset();
			libCameras.asset = asset;
			cfp.setAssetParser(this, asset);
		} else if (eleName.equals("extra")) {
			cfp.setNullParser(this, eleName);
		}
	}

	void characters() throws XMLStreamException {

		if (isCharacter)
			super.characters();
	}

	void endElement(String eleName) {

		// While isCharacter is set, the closing tag belongs to a numeric leaf. For example,
		// "<znear> 0.1 </znear>" trims to "0.1" and sets zNear to 0.1f; non-numeric text throws
		// NumberFormatException.
		if ((isOrthographic || isPerspective) && isCharacter) {
			float value = Float.parseFloat(cUtils().trimString(charArray, arrPos));
			if (eleName.equals("aspect_ratio")) {
				currCamera.aspectRatio = value;
			} else if (eleName.equals("znear")) {
				currCamera.zNear = value;
			} else if (eleName.equals("zfar")) {
				currCamera.zFar = value;
			} else if (isOrthographic) {
				if (eleName.equals("xmag")) {
					currCamera.xMag = value;
				} else if (eleName.equals("ymag")) {
					currCamera.yMag = value;
				}
			} else if (isPerspective) {
				if (eleName.equals("xfov")) {
					currCamera.xFov = value;
				} else if (eleName.equals("yfov")) {
					currCamera.yFov = value;
				}
			}
			// Clearing the flag lets the following closing perspective or orthographic tag reach
			// the branches below.
			isCharacter = false;
		} else if (eleName.equals("perspective")) {
			isPerspective = false;
		} else if (eleName.equals("orthographic")) {
			isOrthographic = false;
		} else if (eleName.equals("optics")) {
			isOptics = false;
		} else if (eleName.equals("camera")) {
			currCamera = null;
			isCamera = false;
		} else if (eleName.equals("library_cameras")) {
			// Hands parsing back to the COLLADA parser and drops the library, so setup must supply
			// a new one before reuse.
			cfp.setParser(colladaParser);
			libCameras = null;
		}
	}
}
