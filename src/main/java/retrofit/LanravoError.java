package retrofit;

import com.lanravo.Lanravo;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.client.Response;
import retrofit.converter.Converter;

/**
 * Adds the ability to parse a retrofit error response
 */
public class LanravoError extends RetrofitError {
    private com.lanravo.model.Error[] errors;

    /**
     * Instantiates a LanravoError from base RetrofitError
     * @param e base RetrofitError to deserialize
     */
    public LanravoError(RetrofitError e) {
        this(e.getMessage(), e.getUrl(), e.getResponse(), null, e.getSuccessType(), e.getKind(), e.getCause());
    }

    /**
     * Constructs a new LanravoError
     * @param message The message
     * @param url The url
     * @param response The response object
     * @param converter The converter
     * @param successType The success type
     * @param kind The error kind
     * @param exception The exception
     */
    LanravoError(String message, String url, Response response, Converter converter, Type successType, Kind kind, Throwable exception) {
        super(message, url, response, converter, successType, kind, exception);

        try {
            errors = Lanravo.GSON.fromJson(new InputStreamReader(getResponse().getBody().in()), com.lanravo.model.Error[].class);
        } catch (IOException ex) {
            ContraUtils.log(getClass().getSimpleName(), "e", ex, "Could not parse errors");
        } catch (NullPointerException ex) {
            ContraUtils.log(getClass().getSimpleName(), "e", "RetrofitError null, probably caused by timeout");
        } catch (Exception ex) {
            ContraUtils.log(getClass().getSimpleName(), "e", "New retrofit error...");
            ex.printStackTrace();
        }
    }

    /**
     * Get the errors associated with this error
     * @return the errors
     */
    public com.lanravo.model.Error[] getErrors() {
        return errors;
    }
}
