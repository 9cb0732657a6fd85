/*
 * Holds one COLLADA transform element, with its kind, sid and numbers, and turns it into a JavaFX
 * Transform. The loader sets the floats with setValues, which checks them against the count that
 * valueLength reports, and then calls getTransform. getTransform converts from the file's axes to
 * JavaFX's by negating y and z, the same as a 180 degree turn about x. Without values getTransform
 * returns null, and only LOOKAT honours the inverse flag.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.ImportException;

import javafx.geometry.Point3D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

final class TransformC implements SID {

    /**
     * Each kind carries the number of floats it expects, for example 16 for a 4 by 4 matrix.
     */
    enum Type {
        LOOKAT(9), MATRIX(16), ROTATE(4), SCALE(3), SKEW(7), TRANSLATE(3);
        private int length = 0;

        Type(final int length) {
            this.length = length;
        }
    }
    /**
     * The diagonal (1, -1, -1) matrix. Putting it on both sides of a 3 by 3 part keeps the
     * diagonal and the y-z entries, and negates entries pairing x with y or z, such as Mxy and
     * Myx.
     */
    private static final Affine ROTX180 = new Affine();
	private final TransformC.Type type;
	private final String sid;
    private double[] values = null;

    static {
        ROTX180.setMyy(-1.0);
        ROTX180.setMzz(-1.0);
    }

	TransformC(final TransformC.Type type, final String sid) {
		this.type = type;
		this.sid = sid;
	}
	
	@Override
	public String getSID() {
		return sid;
	}
	
	int valueLength() {
		return type.length;
	}

    /**
     * A null array or one of the wrong length is ignored and earlier values stay; for example, a
     * ROTATE given 3 floats keeps none.
     */
    void setValues(final float[] values) {
        if ((values != null) && (values.length == type.length)) {
            this.values = new double[values.length];
            for (int i = 0; i < values.length; i++) {
                this.values[i] = values[i];
            }
        }
    }

    Transform getTransform(final boolean inverse) {
        // ROTATE and TRANSLATE negate y and z in a copy, so a second call gives the same result.
        final double[] values = (this.values == null) ? null : this.values.clone();
        Transform result = null;
        switch(type) {
            case LOOKAT : {
                if (values != null) {
                   // Unit vector from the eye in values 0-2 to the point looked at in values 3-5;
                   // values 6-8 are the up vector.
                   final Point3D forward = new Point3D(values[3] - values[0], values[4] - values[1], values[5] - values[2]).normalize();
                   // The side axis is forward crossed with the normalised up vector, and the true
                   // up axis is side crossed with forward; the rows side, up and minus forward
                   // form a view rotation.
                   final Point3D xax = forward.crossProduct(new Point3D(values[6], values[7], values[8]).normalize()).normalize();
                   final Point3D yax = xax.crossProduct(forward).normalize();
                   Affine affine = new Affine();
                   affine.setMxx(xax.getX());
                   affine.setMxy(xax.getY());
                   affine.setMxz(xax.getZ());
                   affine.setMyx(yax.getX());
                   affine.setMyy(yax.getY());
                   affine.setMyz(yax.getZ());
                   affine.setMzx(-forward.getX());
                   affine.setMzy(-forward.getY());
                   affine.setMzz(-forward.getZ());
                   affine.setTx(0.0);
                   affine.setTy(0.0);
                   affine.setTz(0.0);
                   // Conjugating with ROTX180 brings the rotation into JavaFX axes before the eye
                   // translation is added.
                   affine.append(ROTX180);
                   affine.prepend(ROTX180);
                   // Appended, so it acts first: the eye (x, y, z) lies at (x, -y, -z) in JavaFX
                   // axes, and this translation moves it to the origin.
                   affine.append(new Translate(-values[0], values[1], values[2]));
                   if (inverse) {
                        try {
                            // A singular matrix cannot be inverted and ends the import with
                            // ImportException.
                            affine = affine.createInverse();
                        } catch (NonInvertibleTransformException NITE) {
                            throw new ImportException("Inverse of LOOKAT failed !", NITE);
                        }
                   }
                   result = affine;
                }
                break;
            }
            case MATRIX : {
                if (values != null) {
                   final Affine affine = new Affine();
                   // values is the 4 by 4 matrix in row order, so entries 3, 7 and 11 are the
                   // translation and entries 12 to 15 are not read.
                   affine.setMxx(values[0]);
                   affine.setMxy(values[1]);
                   affine.setMxz(values[2]);
                   affine.setMyx(values[4]);
                   affine.setMyy(values[5]);
                   affine.setMyz(values[6]);
                   affine.setMzx(values[8]);
                   affine.setMzy(values[9]);
                   affine.setMzz(values[10]);
                   affine.setTx(0.0);
                   affine.setTy(0.0);
                   affine.setTz(0.0);
                   affine.append(ROTX180);
                   affine.prepend(ROTX180);
                   // The translation is set after conjugating, with y and z negated: (1, 2, 3) in
                   // the file becomes Tx 1, Ty -2, Tz -3.
                   affine.setTx(values[3]);
                   affine.setTy(-values[7]);
                   affine.setTz(-values[11]);
                   result = affine;
                }
                break;
            }
            case ROTATE : {
                if (values != null) {
                  // Negating only non-zero entries, here and for TRANSLATE, keeps a zero as 0.0
                  // instead of -0.0.
                  if (values[1] != 0) values[1] = -values[1];
                  if (values[2] != 0) values[2] = -values[2];
                  // values 0-2 are the axis and value 3 is the angle, passed to Rotate in degrees
                  // about the origin.
                  result = new Rotate(values[3], 0, 0, 0, new Point3D(values[0], values[1], values[2]));
                }
            break;
            }
            case SCALE : {
                if (values != null) {
                    // Scale factors sit on the diagonal, which the axis flip leaves unchanged.
                    result = new Scale(values[0], values[1], values[2], 0, 0, 0);
                }
                break;
            }
            case SKEW : {
                if (values != null) {
                   result = new Affine(); // skew is not applied, identity is used
                }
                break;
            }
            case TRANSLATE : {
                if (values != null) {
                    if (values[1] != 0) values[1] = -values[1];
                    if (values[2] != 0) values[2] = -values[2];
                    result = new Translate(values[0], values[1], values[2]);
                }
                break;
            }
            default:
                break;
        }
        return result;
    }
}
