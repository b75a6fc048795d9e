/*
 * Generic base for one check that compares an expected, an actual and an extra data value of type
 * T, each exposed to Gson under its snake-case key. Subclasses decide the outcome and record it
 * through pass, fail or skip, which set the inherited status and, for fail and skip, the message.
 */
package infra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import static infra.Status.*;

public abstract class Check<T> extends Checkable
{
    /**
     * Transient and unexposed, so Gson never writes it; FileCheck reads it to fall back to the
     * test's diff arguments.
     */
    protected transient Test test;

    @SerializedName("type") @Expose
    protected CheckType type = CheckType.none;
    @SerializedName("expected") @Expose
    protected T expected = null;
    @SerializedName("actual")   @Expose
    protected T actual   = null;
    @SerializedName("data")     @Expose
    protected T data     = null;



    /**
     * Only the status changes, so a message left by an earlier fail or skip call stays in place.
     */
    protected void pass()
    {
        this.status = passed;
    }

    protected void fail(String message)
    {
        this.status = failed;
        this.message = message;
    }

    protected void skip(String message)
    {
        this.status = skipped;
        this.message = message;
    }

    public boolean hasFailed() { return status == failed; }

    public CheckType getType() { return type; }

    public void setType(CheckType type) { this.type = type; }

    public T getExpected() { return expected; }

    public void setExpected(T expected) { this.expected = expected; }

    public T getActual() { return actual; }

    public void setActual(T actual) { this.actual = actual; }

    public T getData() { return data; }

    public void setData(T data) { this.data = data; }

    public Test getTest() { return test; }

    public void setTest(Test test) { this.test = test; }
}
