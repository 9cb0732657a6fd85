/*
 * Represents an effect parameter identified by its sid. It keeps semantic and modifier itself and
 * puts all typed value state (type, matrix kind, enum name, surface, sampler, length and value
 * array) in one ParamFXImp made in the constructor, with each interface getter and setter reading
 * or writing that object. The value array is kept as an Object, and getFloats, getInts and
 * getBools cast it, so a caller must check getType first, or a ClassCastException follows. print
 * writes every field to standard output and lists the array by type.
 */
package com.interactivemesh.jfx.importer.col;

final class NewParam extends AbstractSidElement implements ParamFX {
	
	// data members
	//-------------------------------		
	private   ParamFXImp paramFXImp = null;
	
	// optional
	private   String semantic = null; //"An advisory hint about the specifics of the shader parameter being defined." [Effect Platform]
	/**
	 * Only stored and returned; nothing shown here uses it for the value.
	 */
	private   String modifier = null; //"An advisory hint for the role of this parameter." [Effect Platform]
								  	  // Note that modifier values can be: VARYING, UNIFORM, CONST.
	
//-----------------------------
	
	NewParam(String sid) {
		this.sid = sid;
		// Each instance owns its own ParamFXImp, so setting one parameter never changes another.
		paramFXImp = new ParamFXImp();
	}
	
	@Override
	void initialize(ElementBase base, ElementCache cache) {
		// Adds nothing to the superclass initialization.
		super.initialize(base, cache);
	}
	
//-----------------------------
	
	String getModifier() {
		return modifier;
	}

	void setModifier(String modifier) {
		this.modifier = modifier;
	}

	String getSemantic() {
		return semantic;
	}

	void setSemantic(String semantic) {
		this.semantic = semantic;
	}
	
	//----------------------
	
	@Override
	public void print() {
		System.out.println("NewParam type       = " + paramFXImp.type);
		System.out.println("NewParam sid        = " + sid);
		System.out.println("NewParam semantic   = " + semantic);
		System.out.println("NewParam modifier   = " + modifier);
		System.out.println("NewParam enumString = " + paramFXImp.enumString);
		if(paramFXImp.surface != null) {
			System.out.println("NewParam surface    = " + paramFXImp.surface.type());
		}
		if(paramFXImp.sampler != null) {
			System.out.println("NewParam sampler    = " + paramFXImp.sampler.type());
		}
		System.out.println("NewParam length     = " + paramFXImp.length);
		if(paramFXImp.type == NewSetType.F) {
			// Floats may be null here, while the int and bool branches below use their arrays
			// directly.
			float[] dumArr = getFloats();
			StringBuilder sb = new StringBuilder();
			// An unsupported float type stores no array
			if(dumArr != null) {
				for(float value : dumArr) {
					sb.append(value).append(' ');
				}
			}
			System.out.println("NewParam floats = " + sb.toString());
		} else if(paramFXImp.type == NewSetType.I) {
			int[] dumArr = getInts();
			StringBuilder sb = new StringBuilder();
			for(int value : dumArr) {
				sb.append(value).append(' ');
			}
			System.out.println("NewParam ints = " + sb.toString());
		} else if(paramFXImp.type == NewSetType.B) {
			boolean[] dumArr = getBools();
			StringBuilder sb = new StringBuilder();
			for(boolean value : dumArr) {
				sb.append(value).append(' ');
			}
			System.out.println("NewParam bools = " + sb.toString());
		}
	}

	//-----------------------
	
	@Override
	public NewSetType getType() {
		return paramFXImp.type;
	}
	
	@Override
	public void setType(NewSetType type) {
		paramFXImp.type = type;
	}

	@Override
	public NewSetMatrix getMatrixType() {
		return paramFXImp.matrix;
	}

	@Override
	public void setMatrixType(NewSetMatrix matrix) {
		paramFXImp.matrix = matrix;
	}

	@Override
	public String getUnsuppMatrixName() {
		return paramFXImp.unsupportedMatrix;
	}

	@Override
	public void setUnsuppMatrixName(String unsupportedMatrix) {
		paramFXImp.unsupportedMatrix = unsupportedMatrix;
	}
	
	@Override
	public String getEnumName() { 
		return paramFXImp.enumString;
	}
	
	@Override
	public void setEnumName(String enumString) { 
		paramFXImp.enumString = enumString;
	}

	@Override
	public Surface getSurface() {
		return paramFXImp.surface;
	}

	@Override
	public void setSurface(Surface surface) {
		paramFXImp.surface = surface;
	}

	@Override
	public Sampler getSampler() {
		return paramFXImp.sampler;
	}
	
	@Override
	public void setSampler(Sampler sampler) {
		paramFXImp.sampler = sampler;
	}
	
	@Override
	public int getLength() {
		return paramFXImp.length;
	}

	@Override
	public void setLength(int length) {
		paramFXImp.length = length;
	}

	@Override
	public void setArray(Object array) {							// float4x4, bool, float, float4, float3x3, int, float3, float2, int2, int3,int4, bool4, bool2, bool3
		// Only the reference is stored, so the getters below return this same array object.
		paramFXImp.array = array; 
	}
	
	@Override
	public int[] getBoolsAsInts() {
		// The conversion is left to ParamFXImp.
		return paramFXImp.getBoolsAsInts(); 
	}
	
	@Override
	public boolean[] getBools() {
		// The cast throws ClassCastException if the stored array is a float or int array; a null
		// array is returned as null.
		return (boolean[]) paramFXImp.array; 
	}
	
	@Override
	public float[] getFloats() {
		// Works only when the type is F and an array was stored.
		return (float[]) paramFXImp.array; 
	}	
	
	@Override
	public int[] getInts() {
		// Works only when the type is I.
		return (int[]) paramFXImp.array;
	}
	
}
