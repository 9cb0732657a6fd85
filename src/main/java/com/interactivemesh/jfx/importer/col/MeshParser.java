/*
 * Fills a Mesh from the tags of one mesh element. Source tags go to a source parser, vertices
 * inputs are collected while isVertices is set, and each triangles, tristrips, polygons, polylist
 * or trifans tag creates a Primitive that is filled when its p and vcount children end. Text is
 * only buffered inside a primitive, in one large char array shared by all meshes and reset at each
 * child start tag. setup must run for each mesh, and the end of mesh clears all state and returns
 * control to libGeomsParser.
 */
package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

//-------------------------------------------------------------------------------------------------

/** Parser for the &lt;mesh&gt; element.
 * <pre>
 * <mesh> {1}:
 * 		<source>+ 				{2-0}
 * 		<vertices>[1]			{2-1}
 * 		<lines>*
 * 		<linestrips>*
 * 		<polygons>*
 * 		<polylist>*
 * 		<triangles>*
 * 		<trifans>*
 * 		<tristrips>*
 * 		<extra>*
 * </mesh>
 *   primitive-group =
 *      lines* | linestrips* | polygons* | polylist* |
 *      triangles* | trisfans* | tristrips*
 * </pre>
 */
final class MeshParser extends AbstractElementParserChar {

	private LibGeometriesParser libGeomsParser  = null;
	
	private Mesh mesh = null;

	private boolean      isVertices  = false;
	private boolean      isPrimitive = false;
	private Vertices     currVertices = null;
	private Primitive    currPrimitive = null;

//-----------------------------
	
	MeshParser(LibGeometriesParser libGeomsParser) {
		super(libGeomsParser.cfp);
		this.libGeomsParser = libGeomsParser;
		// "charArray" for converting content of <vcount> and <p>
		// into integer arrays.
		// TODO: read chunk-wise
		arrRemaining = 900000;
		// The buffer has to hold the whole text of one p or vcount element; it is allocated once
		// and reused for every mesh.
		charArray = new char[arrRemaining];
	}
	
	void setup(Mesh mesh) {
		this.mesh = mesh;
		arrPos = 0;
		// Resetting the write position keeps text left over from a previous mesh out of the next
		// one.
		arrRemaining = charArray.length;
	}

	@Override
	void doClose() {
		libGeomsParser = null;
		charArray = null;
	}

//-----------------------------
	
	private void getCommonPrimAttr(boolean isLines) {
		// Setting the flag here sends the following input, p and vcount tags to the primitive
		// branch.
		isPrimitive = true;
		String strCount = cfp.xR.getAttributeValue(null, "count");
		// When the count attribute is absent, count is left unchanged.
		if(strCount != null)
			currPrimitive.count = Integer.parseInt(strCount);
    	currPrimitive.name = cfp.xR.getAttributeValue(null, "name");
    	currPrimitive.material = cfp.xR.getAttributeValue(null, "material");
    	if(!isLines)
    		mesh.primTriaQuadList.add(currPrimitive);
	}
	
	@Override
    void startElement(String qName) {
		// Each child start inside a primitive restarts the buffer, so when p follows vcount, p's
		// text is written from position 0 and the two never run together.
		if(isPrimitive) {
			// reset positions in array
			arrPos = 0;
			arrRemaining = charArray.length;
		}
    	if(isVertices) {
    		if(qName.equals("input")) {
    			InputU in = new InputU();
    			in.semantic = cfp.xR.getAttributeValue(null, "semantic");
    			in.source   = cfp.xR.getAttributeValue(null, "source");
    			currVertices.inputList.add(in);
    		} else if(qName.equals("extra")) {
    			// skip element
    			cfp.setNullParser(this, "extra");
    		}
    	} else if(isPrimitive) {
    		if(qName.equals("input")) {
    			InputS in = new InputS();
    			in.semantic = cfp.xR.getAttributeValue(null, "semantic");
    			in.source   = cfp.xR.getAttributeValue(null, "source");
    			String ofs = cfp.xR.getAttributeValue(null, "offset");
    			if(ofs != null) {
    				in.offset = Integer.parseInt(ofs);
    			}
    			ofs = cfp.xR.getAttributeValue(null, "set");
    			// An empty set attribute is skipped like a missing one, because parsing an empty
    			// string would throw.
    			if(ofs != null && !ofs.isEmpty()) {
    				in.set = Integer.parseInt(ofs);
    			}
    			currPrimitive.inputList.add(in);
    			// vertexOffset becomes the largest offset plus one, the number of indices per
    			// vertex in p; inputs with offsets 0, 0 and 1 give 2.
    			currPrimitive.vertexOffset = Math.max(currPrimitive.vertexOffset, (in.offset + 1));
    		} else if(qName.equals("extra")) {
    			// skip element
    			cfp.setNullParser(this, "extra");
    		}
    	} else if(qName.equals("source")) {
    		Source s = new Source();
        	s.id = cfp.xR.getAttributeValue(null, "id");
        	s.name = cfp.xR.getAttributeValue(null, "name");
        	// Sources and vertices go into one list in document order.
        	mesh.sourceVerticesElements.add(s);
        	cfp.setSourceParser(this, s);
        } else if(qName.equals("triangles")) {
        	currPrimitive = new Triangles();
        	getCommonPrimAttr(false);
        } else if (qName.equals("tristrips")) {
        	currPrimitive = new Tristrips();
        	// getCommonPrimAttr must run first, because the strip-count array is sized from the
        	// count it reads.
        	getCommonPrimAttr(false);
        	((Tristrips) currPrimitive).stripCounts = new int[currPrimitive.count];
        } else if (qName.equals("polygons")) {
        	currPrimitive = new Polygons();
        	getCommonPrimAttr(false);
        	((Polygons) currPrimitive).vCounts = new int[currPrimitive.count];
        } else if (qName.equals("polylist")) {
        	currPrimitive = new Polylist();
        	getCommonPrimAttr(false);
        } else if (qName.equals("lines") || qName.equals("linestrips")) {
        	// lines and linestrips are not supported, skip them
        } else if (qName.equals("trifans")) {
        	currPrimitive = new Trifans();
        	getCommonPrimAttr(false);
        	((Trifans) currPrimitive).stripCounts = new int[currPrimitive.count];
        } else if(qName.equals("vertices")) {
    		isVertices = true;
    		currVertices = new Vertices();
    		currVertices.id = cfp.xR.getAttributeValue(null, "id");
    		currVertices.name = cfp.xR.getAttributeValue(null, "name");
    		mesh.sourceVerticesElements.add(currVertices);
    	} else if(qName.equals("extra")) {
    		// skip element
    		cfp.setNullParser(this, "extra");
    	}
    }

	@Override
    void characters() throws XMLStreamException {
		// Text outside a primitive, such as inside vertices, is ignored and never reaches the
		// buffer.
		if(!isPrimitive)
			return;
		super.characters();
	}
	
	@Override
    void endElement(String qName) {
    	if(isVertices && qName.equals("vertices")) {
    		isVertices = false;
    		currVertices = null;
    	} else if(isPrimitive) {
    		if(qName.equals("p")) {
    			// The primitive converts the buffered characters from 0 to arrPos into its
    			// indices.
    			currPrimitive.fillIndices(charArray, arrPos, cUtils());
    		} else if(qName.equals("vcount")) {
    			// only polylist element
    			((Polylist) currPrimitive).fillVcount(charArray, arrPos, cUtils());
    		} else if(qName.equals("triangles")) {
    			isPrimitive = false;
    		} else if(qName.equals("tristrips")) {
    			isPrimitive = false;
    		} else if(qName.equals("polygons")) {
    			isPrimitive = false;
    		} else if(qName.equals("polylist")) {
    			isPrimitive = false;
    		} else if(qName.equals("lines")) {
    			isPrimitive = false;
    		} else if(qName.equals("linestrips")) {
    			isPrimitive = false;
    		} else if(qName.equals("trifans")) {
    			isPrimitive = false;
    		}
    		// currPrimitive is cleared only by the primitive's own end tag; the end of p or vcount
    		// leaves it open for more children.
    		if(!isPrimitive)
    			currPrimitive = null;
    	} else if(qName.equals("mesh")) {
    		// All flags and references are reset so the parser can serve the next mesh after
    		// setup.
    		isVertices = false;
    		isPrimitive = false;
    		currVertices = null;
    		currPrimitive = null;
    		mesh = null;
    		cfp.setParser(libGeomsParser);
    	}
    }
	
//-----------------------------

}
