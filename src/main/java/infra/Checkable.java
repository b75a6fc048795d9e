package infra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base for everything that ends with a status and an optional message. Both are written to JSON
 * but never read from it, so every object starts as not checked.
 */
public abstract class Checkable
{
    @SerializedName("status")  @Expose(deserialize = false)
    protected Status status  = Status.not_checked;

    @SerializedName("message") @Expose(deserialize = false)
    protected String message = null;



    public Status getStatus() { return status; }

    public void setStatus(Status status) { this.status = status; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
