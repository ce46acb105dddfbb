package elvora.com.cracknel.models;

/**
 * Common answer of most RPC calls. On failure id holds the error code and data is usually empty.
 */
public class GenericResponse<T> {
    private boolean success;
    private int id;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public int getId() {
        return id;
    }

    public T getData() {
        return data;
    }
}
