/*
 * Holds up to five face landmark points, rescales them in place by an integer ratio, and
 * serializes them as ten ints in a fixed order. The eyes and mouth are expected to be set. The
 * ears may be null, for example after the three-point constructor.
 */
package ly.appt.model;

import android.graphics.Point;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FaceVectors implements Externalizable {

    public transient Point leftEye;
    public transient Point leftEar;
    public transient Point rightEye;
    public transient Point rightEar;
    public transient Point mouth;

    /**
     * Externalizable deserialization needs a public no-argument constructor; readExternal then
     * fills every field.
     */
    public FaceVectors(){}

    public FaceVectors(Point leftEye, Point rightEye, Point mouth){
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouth = mouth;
    }

    public FaceVectors(Point leftEye, Point leftEar, Point rightEye, Point rightEar, Point mouth) {
        this.leftEye = leftEye;
        this.leftEar = leftEar;
        this.rightEye = rightEye;
        this.rightEar = rightEar;
        this.mouth = mouth;
    }

    /**
     * Scales vectors of faces.
     *
     * @param scale_base Base to scale from
     * @param scale_target Target to scale to
     */
    public void scale(int scale_base, int scale_target){
        // Eyes and mouth are scaled only when all three are set, and ears only when both are set,
        // so a lone ear is left unscaled.
        if(leftEye!=null && rightEye!=null && mouth!=null) {
            scale(leftEye, scale_base, scale_target);
            scale(rightEye, scale_base, scale_target);
            scale(mouth, scale_base, scale_target);
        }
        if(leftEar!=null && rightEar!=null) {
            scale(leftEar, scale_base, scale_target);
            scale(rightEar, scale_base, scale_target);
        }
    }

    private void scale(Point point, int scale_base, int scale_target){
        // Multiplying before dividing keeps precision, and integer division truncates: x=150, base
        // 300, target 200 gives 30000/300=100. A zero scale_base throws ArithmeticException.
        int x = (point.x*scale_target)/scale_base;
        int y = (point.y*scale_target)/scale_base;

        point.x = x;
        point.y = y;
    }
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Reads follow writeExternal's order, so an ear written as absent comes back as a Point at
        // (0,0), not null.
        leftEye = new Point(in.readInt(), in.readInt());
        leftEar = new Point(in.readInt(), in.readInt());
        rightEye = new Point(in.readInt(), in.readInt());
        rightEar = new Point(in.readInt(), in.readInt());
        mouth = new Point(in.readInt(), in.readInt());
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // leftEye, rightEye and mouth must be non-null here, while a missing ear is written as two
        // zeros to keep the ten-int layout.
        out.writeInt(leftEye.x);
        out.writeInt(leftEye.y);
        if(leftEar!=null) {
            out.writeInt(leftEar.x);
            out.writeInt(leftEar.y);
        } else {
            out.writeInt(0);
            out.writeInt(0);
        }
        out.writeInt(rightEye.x);
        out.writeInt(rightEye.y);
        if(rightEar!=null) {
            out.writeInt(rightEar.x);
            out.writeInt(rightEar.y);
        } else {
            out.writeInt(0);
            out.writeInt(0);
        }
        out.writeInt(mouth.x);
        out.writeInt(mouth.y);
    }
}
