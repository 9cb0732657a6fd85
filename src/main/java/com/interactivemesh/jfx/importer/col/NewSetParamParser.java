/*
 * Reads the content of one newparam or setparam into a ParamFX. setup binds the parent parser and
 * the target and resets the char buffer. Each start tag resets the buffer again, so a value
 * element's end tag sees only its own text. The end tag then sets type and length from the element
 * name and converts the text into an array. surface and sampler children go to their own parsers,
 * and array and annotate are skipped. The end of newparam or setparam returns control to the
 * parent and drops both references, so setup must come before each use.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.ImportException;
import com.interactivemesh.jfx.importer.col.ParamFX.NewSetMatrix;
import com.interactivemesh.jfx.importer.col.ParamFX.NewSetType;

// Parser for params specified with <newparam> or <setparam>
//====================================================================
final class NewSetParamParser extends AbstractElementParserChar {

	// "charArray" for converting content of <newparam> or <setparam>
	// into arrays.
	//-----------------------------------------------------------------------------------
	// TODO: read chunk-wise
	
	private AbstractElementParser parentParser = null;
	private ParamFX               paramFX      = null;
	
	NewSetParamParser(ColladaFileParser cfp) {
		super(cfp);
		// The buffer holds the text of one value element and is reused for every parameter through
		// setup.
		arrRemaining = 200;
		charArray = new char[arrRemaining];
	}
	
	void setup(AbstractElementParser parentParser, ParamFX paramFX) {
		this.parentParser = parentParser;
		this.paramFX      = paramFX;
		arrPos = 0;
		arrRemaining = charArray.length;
	}
	
	@Override
	void doClose() {
		charArray = null;
	}
	
	@Override
    void startElement(String qName) {
		// reset positions in array
		arrPos = 0;
		arrRemaining = charArray.length;
		// Switching on the first character avoids most string comparisons; qName must be
		// non-empty.
		char firstChar = qName.charAt(0);
    	if(firstChar == 's') {
    		if(qName.equals("surface")) {
				String type = cfp.xR.getAttributeValue(null, "type");
				Surface surface = new Surface(type);
				// A null surface type means the type attribute was not recognised, and the whole
				// import is stopped with ImportException.
				if(surface.type() == null) {
					throw new ImportException("NewParamParser : unknown surface, type = " + type);
				} else {
					paramFX.setType(NewSetType.SU);
					paramFX.setSurface(surface);	
				}
				cfp.setSurfaceParser(this, surface);
    		} else if(qName.startsWith("sampler") && !qName.endsWith("state")) {
				Sampler sampler = new Sampler(qName);
				if(sampler.type() == null) {
					throw new ImportException("NewParamParser : unknown sampler, name = " + qName);
				} else {
					paramFX.setType(NewSetType.SA);
					paramFX.setSampler(sampler);
				}
				cfp.setSamplerParser(this, sampler);
			}
    	} else if(firstChar == 'a') {
    		if(qName.equals("array")) {
    			// array handling is not supported, skip element
    			System.out.println("NewParamParser : child element 'array' not supported yet !");
    			cfp.setNullParser(this, "array");
    		} else if(qName.equals("annotate")) {
				// skip annotate
				cfp.setNullParser(this, "annotate");
			}
    	}
    }

    @Override
    void endElement(String qName) {
    	// Value elements are handled at their end tag, once all their text is in the buffer.
    	char firstChar = qName.charAt(0);
    	// Length comes from the element name, for example float3 gives 3 values, float3x3 gives 9
    	// and float4x4 gives 16.
    	if(firstChar == 'f') {
    		if (qName.equals("float4")) {
    			paramFX.setLength(4);
    		} else if(qName.equals("float")) {
				paramFX.setLength(1);
			} else if(qName.equals("float2")) {
				paramFX.setLength(2);
			} else if(qName.equals("float3")) {
				paramFX.setLength(3);
			} else if(qName.equals("float3x3")) {
				paramFX.setLength(9);
				paramFX.setMatrixType(NewSetMatrix.F3x3);
			} else if(qName.equals("float4x4")) {
				paramFX.setLength(16);
				paramFX.setMatrixType(NewSetMatrix.F4x4);
			} else {
				// An unknown float name sets type F and an UNSUPPORTED matrix but no length, so
				// while length stays 0 no array is stored.
				paramFX.setType(NewSetType.F);								// unsupported type
				paramFX.setUnsuppMatrixName(qName);
				paramFX.setMatrixType(NewSetMatrix.UNSUPPORTED);
			}
			if(paramFX.getLength() > 0) {
				paramFX.setType(NewSetType.F);
				// The trimmed text is split into exactly length floats, for example "1 0 0" in a
				// float3 becomes {1, 0, 0}.
				String str = cUtils().trimString(charArray, arrPos);
				float[] floatArray = new float[paramFX.getLength()];
				cUtils().splitFloatInto(str, floatArray);
				paramFX.setArray(floatArray);			
			}			
    	} else if(firstChar == 'i') {
    		if(qName.equals("int")) {
				paramFX.setLength(1);
			} else if(qName.equals("int2")) {
				paramFX.setLength(2);
			} else if(qName.equals("int3")) {
				paramFX.setLength(3);
			} else if(qName.equals("int4")) {
				paramFX.setLength(4);
			}
    		// An int name that is not int to int4 sets no length, and an array is stored only when
    		// the length is positive.
    		if(paramFX.getLength() > 0) {
    			paramFX.setType(NewSetType.I);
	    		int[] intArray = new int[paramFX.getLength()];
	    		cUtils().splitIntegerInto(charArray, arrPos, intArray);
				paramFX.setArray(intArray);
    		}
    	} else if(firstChar == 'b') {
    		if(qName.equals("bool")) {
				paramFX.setLength(1);
			} else if(qName.equals("bool2")) {
				paramFX.setLength(2);
			} else if(qName.equals("bool3")) {
				paramFX.setLength(3);
			} else if(qName.equals("bool4")) {
				paramFX.setLength(4);
			}
    		if(paramFX.getLength() > 0) {
				paramFX.setType(NewSetType.B);
		    	String[] boolStrings = new String[paramFX.getLength()];
				cUtils().splitStringInto(charArray, arrPos, boolStrings);
				boolean[] boolArray = new boolean[paramFX.getLength()];
				int ct = 0;
				// Each token must be true or false in any case, otherwise ImportException is
				// thrown; "TRUE false" in a bool2 gives {true, false}.
				for(String boolStr : boolStrings) {
					if(boolStr.equalsIgnoreCase("true")) {
						boolArray[ct++] = true;
					} else if(boolStr.equalsIgnoreCase("false")) {
						boolArray[ct++] = false;
					} else {
						throw new ImportException("NewParamParser bool-array : neither true nor false! string = " + boolStr);				
					}
				}
				paramFX.setArray(boolArray);
    		}
    	} else if (qName.equals("array")) {
			// nothing to do, element was skipped
		} else if(qName.equals("enum")) {
			// The trimmed text becomes the enum name, and the type becomes E.
			paramFX.setType(NewSetType.E);
			paramFX.setEnumName(cUtils().trimString(charArray, arrPos));
		} else if(qName.equals("semantic")) {
			((NewParam)paramFX).setSemantic(cUtils().trimString(charArray, arrPos));
		} else if (qName.equals("modifier")) {
			((NewParam)paramFX).setModifier(cUtils().trimString(charArray, arrPos));
		} else if(qName.equals("newparam") || qName.equals("setparam")) {
			// The end of the enclosing param element hands control back to the parent.
			setParentParser();
		}
    }
    
	//------------
	
	private void setParentParser() {
		cfp.setParser(parentParser);
		// don't need these references more !
		parentParser = null;
		// Dropping both references keeps this reused parser from holding the finished parameter
		// and its parent.
		paramFX = null;
	}

}
