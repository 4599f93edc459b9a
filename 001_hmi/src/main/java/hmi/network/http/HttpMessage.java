package hmi.network.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HttpMessage represents an HTTP message. It stores request parameters
 * and content.
 *
 */
public class HttpMessage {

    private static final String HTTP_VERSION_1_1 = "HTTP/1.1";

    /**
     * Transfer-Encoding parameter
     */
    public static final String PARAM_TRANSFERENCODING = "transfer-encoding";
    // HTTP Requests Headers
    public static final String PARAM_CONTENTLENGTH = "content-length";
    public static final String PARAM_AUTHORIZATION = "authorization";

    // HTTP Request Header
    public static final String PARAM_CONTENT_ENCODING = "content-encoding";
    public static final String PARAM_CONTENT_LANGUAGE = "content-language";
    public static final String PARAM_CONTENT_TYPE = "content-type";

    // HTTP Request Header
    public static final String PARAM_ACCEPT_ENCODING = "accept-encoding";
    public static final String PARAM_ACCEPT_LANGUAGE = "accept-language";
    public static final String PARAM_ACCEPT = "accept";
    public static final String PARAM_USER_AGENT = "user-agent";
    
    public static final String PARAM_CACHE_CONTROL = "cache-control";
    
    public static final String PARAM_CONNECTION = "connection";
    
    public static final String PARAM_HOST = "host";
    
    
    
    /**
     * Every start line and header line ends with CR LF.
     */
    static final String PARAM_SEP = "\r\n";

    private static final String PARAM_SP = " ";

    /**
     * The header ends with an empty line, which is CR LF directly after the last field's own CR
     * LF.
     */
    private static final String HEADER_SEP = "\r\n\r\n";
   
    private byte[] content;

    private final Optional<StatusCode> statusCode;

    private final Method method;
    
    private final String requestURI;

    private String httpVersion;
    
    private String reasonPhrase;

    /**
     * Builds a response message with the specified status code and content.
     * @param statusCode of the response
     * @param bytes content of the response
     */
    public HttpMessage(StatusCode statusCode, byte[] bytes) {
        this(statusCode);
        setContent(bytes);
    }

    /**
     * Status Lines
     */
    public enum StatusCode {
        /**
         * Status Code -> 200, Reason phrase -> Ok
         */
        ST_SUCCESS_OK(200, "Ok"), // $NON-NLS-1$
        /**
         * Status Code -> 303, no reason phrase
         */
        ST_REDIRECT_SEE_OTHER(303),

        /**
         * Status Code -> 307, no reason phrase
         */
        ST_TEMPORARY_REDIRECT(307),
        /**
         * Status Code -> 400, Reason phrase -> Bad Request
         */
        CT_BAD_REQUEST(400, "Bad Request"), // $NON-NLS-1$
        /**
         * Status Code -> 401, Reason phrase -> Authorization Required
         */
        CT_UNAUTHORIZED(401, "Authorization Required"), // $NON-NLS-1$
        /**
         * Status Code -> 404, Reason phrase -> Not Found
         */
        CT_NOT_FOUND(404, "Not Found"),
        
        /**
         * Status Code -> 405, Reason phrase -> Method not allowed
         */
        CT_METHOD_NOT_ALLOWED(405, "Method not allowed"),

        /**
         * Status Code -> 413, Reason phrase -> Request Entity Too Large
         */
        CT_REQUEST_ENTITY_TOO_LARGE(413, "Request Entity Too Large"),
        /**
         * Status Code -> 429, Reason phrase -> Too Many Requests
         */
        CT_TOO_MANY_REQUESTS(429, "Too Many Requests"),
        
        /**
         * Status Code -> 500, no reason phrase
         */
        ST_SERV_ERR_INTERNAL_SERVER_ERROR(500),
        /**
         * Status Code -> 503, no reason phrase
         */
        ST_SERV_ERR_SERVICE_UNAVAILABLE(503);

        /**
         * Maps a parsed numeric code back to its constant. Any code not listed here, such as 201,
         * throws IllegalArgumentException. That exception is unchecked and is not turned into an
         * IOException.
         */
        private static StatusCode fromIntValue(int statusCode) {
            if (statusCode == ST_SUCCESS_OK.id) {
                return ST_SUCCESS_OK;
            } else if (statusCode == ST_TEMPORARY_REDIRECT.id) {
                return ST_TEMPORARY_REDIRECT;
            } else if (statusCode == ST_REDIRECT_SEE_OTHER.id) {
                return ST_REDIRECT_SEE_OTHER;
            } else if (statusCode == CT_BAD_REQUEST.id) {
                return CT_BAD_REQUEST;
            } else if (statusCode == CT_REQUEST_ENTITY_TOO_LARGE.id) {
                return CT_REQUEST_ENTITY_TOO_LARGE;
            } else if (statusCode == CT_UNAUTHORIZED.id) {
                return CT_UNAUTHORIZED;
            } else if (statusCode == CT_METHOD_NOT_ALLOWED.id) {
                return CT_METHOD_NOT_ALLOWED;
            } else if (statusCode == ST_SERV_ERR_INTERNAL_SERVER_ERROR.id) {
                return ST_SERV_ERR_INTERNAL_SERVER_ERROR;
            } else if (statusCode == ST_SERV_ERR_SERVICE_UNAVAILABLE.id) {
                return ST_SERV_ERR_SERVICE_UNAVAILABLE;
            } else if (statusCode == CT_NOT_FOUND.id) {
                return CT_NOT_FOUND;
            } else if (statusCode == CT_TOO_MANY_REQUESTS.id) {
                return CT_TOO_MANY_REQUESTS;
            }
            throw new IllegalArgumentException("StatusCode unknown: " + statusCode);
        }

        // get a message with a status code and no reason phrase;
        StatusCode(int id) {
            this.id = id;
            this.reasonPhrase = null;
        }

        StatusCode(int id, String reasonPhrase) {
            this.id = id;
            this.reasonPhrase = reasonPhrase;
        }

        private final int id;

        private final String reasonPhrase;

        /**
         * @return integer value
         */
        public int intValue() {
            return this.id;
        }

        /**
         * @return reason phrase. Null if there is no reason phrase
         */
        public String reasonPhrase() {
            return this.reasonPhrase;
        }

        @Override
        public String toString() {
            return id + " " + reasonPhrase;
        }
    }

    /**
     * Keys are always stored lower-cased by setRequestProperty and readHeaderParameter. The
     * TreeMap keeps them sorted, so buildHeader writes fields in alphabetical order.
     */
    private SortedMap<String, String> requestMap = new TreeMap<String, String>();

    /**
     * HTTP Request Methods: <br>
     * DELETE -> This method deletes the specified URI <br>
     * GET -> This method retrieves the information identified by the request URI. The GET method MUST NOT be used when the request has significant side effects.
     * <br>
     * HEAD -> This method is identical to GET except that the server MUST NOT return a message-body in the response. <br>
     * POST -> This method allows data to be sent to the server. The actual function performed by the POST method is determined by the server and is usually
     * dependent on the Request URI. <br>
     * PUT -> This method requests that the enclosed entity be stored under the supplied URI. <br>
     */
    public enum Method {
        OPTIONS, 
        GET, 
        HEAD, 
        POST, 
        PUT, 
        DELETE, 
        TRACE, 
        CONNECT
    }

    /**
     * Read a HTTP from the specified InputStream. 
     * @param in InputStream to parse
     * @throws IOException if the InputStream cannot be parsed or the connection is interrupted
     */
    public HttpMessage(InputStream in) throws IOException {
        // Reads only up to and including the blank line, so the body bytes stay in the stream for
        // readHTTPContent.
        StringBuilder header = getHeaderData(in);
        
        // Only a start line beginning with "HTTP/1.1" is treated as a response. Any other start
        // line is parsed as a request.
        if (header.toString().startsWith(HTTP_VERSION_1_1)) {
            this.method = null;
            this.requestURI = null;
            // Here we read a response Line
            String statusLine = header
                    .substring(header.indexOf("HTTP") + "HTTP/".length(), header.indexOf(PARAM_SEP)); //$NON-NLS-1$
            // The "HTTP/" prefix is cut off first, so "HTTP/1.1 200 Ok" becomes "1.1 200 Ok" and
            // splits into "1.1", "200" and "Ok". The limit of 3 keeps any spaces inside the reason
            // phrase.
            String statusLineParts[] = statusLine.split(PARAM_SP, 3);
            this.httpVersion = statusLineParts[0];
            // A non-numeric code throws NumberFormatException, and an unlisted code throws
            // IllegalArgumentException.
            this.statusCode = Optional.of(StatusCode.fromIntValue(Integer.parseInt(statusLineParts[1])));
            this.reasonPhrase = statusLineParts[2];
        } else {
            // Get the request Line
            String[] s = header.toString().split(PARAM_SP, 3);
            // Method names match case-insensitively, so "get" parses as GET.
            String methodName = s[0].trim().toUpperCase();
            try {
                this.method = Method.valueOf(methodName);
            } catch (IllegalArgumentException e) {
                // this happens, for example, when a random character is received
                // it's usually not a HTTP message
                throw new IOException("Cannot parse data as a valid HTTP messsage, received data in single quotes: '"+header+"'");
            }
            // For "GET /x HTTP/1.1" this is "/x". The version part of a request line is not
            // stored, so httpVersion stays null for requests.
            this.requestURI = s[1].trim();
            this.statusCode = Optional.empty();
        }

        // read Request parameter
        int sep = header.indexOf(PARAM_SEP);
        // Skips the start line. The remainder still ends with CR LF CR LF, which
        // readHeaderParameter uses as its stop condition.
        readHeaderParameter(header.toString().substring(sep + PARAM_SEP.length()));
        if (this.isRequestMsg()) {
            // GET and OPTIONS never read a body, even if a length is announced. Other methods read
            // one only when content-length or transfer-encoding is present; otherwise content
            // stays null.
            if (!this.getMethod().equals(Method.GET) && !this.getMethod().equals(Method.OPTIONS)
                    && (existsParameter(PARAM_CONTENTLENGTH) || existsParameter(PARAM_TRANSFERENCODING))) {
                readHTTPContent(in);
            }
        }
        else
        {
            // Responses always read a body. Without a length or an encoding, this reads until the
            // stream ends.
            readHTTPContent(in);
        }
    }

    /**
     * Builds an empty Http message. 
     * @param method of the HTTP Message
     * @param requestURI that points to the resource
     */
    protected HttpMessage(Method method, String requestURI) {
        this.method = method;
        this.statusCode = Optional.empty();

        this.requestURI = requestURI;
        this.content = new byte[0];
    }

    /**
     * Content stays null until set. getCompleteMsg sends a null body as Content-Length 0.
     */
    protected HttpMessage(StatusCode statusCode) {
        this.statusCode = Optional.of(statusCode);
        this.method = null;
        this.requestURI = null;
        this.reasonPhrase = statusCode.reasonPhrase;

    }

    /**
     * Copy constructor. For a request, the header map is shared with the source, so later header
     * changes show in both. For a response, the headers are copied. In both cases the content
     * array is shared by reference.
     */
    protected HttpMessage(HttpMessage message) throws IOException {
        this.statusCode = Optional.ofNullable(message.getStatusCode());

        if (message.isRequestMsg()) {
            this.requestURI = message.getRequestURI();
            this.method = message.getMethod();
            this.requestMap = message.requestMap;
        } else {
            this.requestURI = message.requestURI;
            this.method = message.method;
            
            this.requestMap.putAll(message.requestMap);
        }
        if (this.statusCode.isPresent()) {
            // The reason phrase is reset to the status code's default, so a custom phrase on the
            // source is not carried over.
            this.reasonPhrase = getStatusCode().reasonPhrase();
        }

        this.setContent(message.getContentData());
    }

    @Override
    public boolean equals(Object obj) {
        // Only status, content bytes and headers are compared. Method, URI and reason phrase are
        // ignored, so two requests to different URIs with equal headers and content compare equal.
        if (obj instanceof HttpMessage) {
            HttpMessage compareObj = (HttpMessage) obj;
            if (!(compareObj.statusCode.equals(this.statusCode)) || !Arrays.equals(this.content, compareObj.content)) {
                return false;
            }
            return compareObj.requestMap.equals(this.requestMap);

        } else {
            return false;
        }

    }

    /**
     * @param method
     * @param requestURI
     * @return new request message
     */
    public static HttpMessage buildRequestMessage(Method method, String requestURI) {
        return new HttpMessage(method, requestURI);
    }

    /**
     * @param requestURI
     * @param content post content in binary form
     * @return new post request message
     */
    public static HttpMessage buildPostMessage(String requestURI, byte[] content) {
        HttpMessage msg = HttpMessage.buildRequestMessage(Method.POST, requestURI);
        msg.setContent(content);
        return msg;
    }

    /**
     *
     * @param statusCode
     * @return new response message with the specified status code
     */
    public static HttpMessage buildResponseMessage(StatusCode statusCode) {
        return new HttpMessage(statusCode);
    }

    /**
     * @param statusCode
     * @param reasonPhrase
     * @return new response message with the specified status code
     */
    public static HttpMessage buildResponseMessage(StatusCode statusCode, String reasonPhrase) {
        HttpMessage m =  new HttpMessage(statusCode);
        m.reasonPhrase = reasonPhrase;
        return m;
    }
    
    /**
     * Retrieves the content of the HTTP message
     * @return content of the HTTP Message
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Retrieves the stored headers in the HttpMessage
     * @return Map containing the header field names as keys and values
     */
    public Map<String,String> getHeaderMap()
    {
        return requestMap;
    }
    
    /**
     * get the real bytes of the content. Compressed content is
     * already decompressed when the message is read
     * @return array containing the data of the content
     */
    public byte[] getContentData() throws IOException {
        // Returns the same array as getContent. Decompression has already happened in
        // readHTTPContent.
        return content;
    }

    private boolean isGzipped() {
        String v = this.getStringParameterValue(HttpMessage.PARAM_CONTENT_ENCODING);
        // Only the exact value "gzip" counts; "GZIP" or "gzip, br" do not. The value has already
        // been trimmed.
        boolean isGzipped = (v != null) && v.equals("gzip"); //$NON-NLS-1$
        return isGzipped;
    }

    private byte[] gzip(byte[] data) {
        try (ByteArrayOutputStream gzipStream = new ByteArrayOutputStream()) {
            try (GZIPOutputStream gzipOut = new GZIPOutputStream(gzipStream)) {
                gzipOut.write(data, 0, data.length);
                gzipOut.finish();
                return gzipStream.toByteArray();
            }
        } catch (IOException ex) {
            // ByteArrayOutputStream never throws IOException on write, so this branch is not
            // expected to run.
            throw new RuntimeException("Program error");
        }
    }

    private byte[] gunzip(byte[] data) throws IOException {
        try (ByteArrayInputStream gzipStream = new ByteArrayInputStream(data)) {
            try (GZIPInputStream gzipIn = new GZIPInputStream(gzipStream)) {
                int dataRead;
                // The initial size is the compressed length, and the buffer grows as the data
                // expands.
                ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
                byte gzipData[] = new byte[1024];
                while ((dataRead = gzipIn.read(gzipData)) != -1) {
                    out.write(gzipData, 0, dataRead);
                }
                return out.toByteArray();
            }
        }
    }

    /**
     * set a request parameter
     * an existing key setting will be overwritten.
     * @param key
     * @param value
     */
    public void setRequestProperty(String key, String value) {
        // Keys are lower-cased so lookups through getStringParameterValue are case-insensitive.
        // Values are kept as given.
        requestMap.put(key.toLowerCase(), value);
    }

    /**
     * get the status of the response.
     *
     * @return the status code. Null if the HttpMessage is a request.
     */
    public StatusCode getStatusCode() {
        return statusCode.isPresent() ? statusCode.get() : null;
    }

    private boolean isContentEmpty() {
        return this.content == null;
    }

    /**
     * get a full Http message which includes header and content.
     * the wrapped content is a byte array which will be used for network transmission.
     *
     * ATTENTION: the method will override an existing content-length header parameter
     *
     * @return a byte array representing the full http message
     */
    public byte[] getCompleteMsg() {
        // content Length is defined by the content itself
        requestMap.remove(PARAM_CONTENTLENGTH);

        // get Content
        byte[] c;
        // Null content, such as a response that never got content or a request read without a
        // body, is sent as an empty body.
        if (isContentEmpty()) {
            // technically it's possible to have http get with content, but common practice is to not do it.
            c = new byte[0];
        } else {
            c = content;
        }

        // execute gzip if requested
        if (isGzipped()) {
            // Compression works on a local copy and leaves the stored content uncompressed, so
            // repeated calls produce the same body.
            c = gzip(c);
        }

        // set content length
        setRequestProperty(PARAM_CONTENTLENGTH, Integer.toString(c.length));

        StringBuilder s = new StringBuilder(buildHeader());
        // buildHeader already ends every line with CR LF, so one more CR LF forms the blank line
        // that ends the header.
        s.append(PARAM_SEP);
        // Sizes use the byte length of the encoded header rather than its char count, so the body
        // starts exactly after the header bytes.
        byte[] completeMsg = new byte[s.toString().getBytes().length + c.length];
        System.arraycopy(s.toString().getBytes(), 0, completeMsg, 0, s.toString().getBytes().length);
        System.arraycopy(c, 0, completeMsg, s.toString().getBytes().length, c.length);

        return completeMsg;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    private void readHeaderParameter(String headerParameter) throws IOException {
        // Read all the Parameter
        String headerParamters = headerParameter;
        // Each pass consumes one "name: value" line, and the loop stops when only the final CR LF
        // is left. A line without ':' makes substring throw StringIndexOutOfBoundsException.
        while (!headerParamters.equals(PARAM_SEP)) {
            int sep = headerParamters.indexOf(":"); //$NON-NLS-1$
            int endIndex = headerParamters.indexOf(PARAM_SEP);

            if (endIndex == -1) {
                endIndex = headerParamters.length();
            }

            String param = headerParamters.substring(0, sep);
            String value = headerParamters.substring(sep + 1, endIndex).trim();
            // Names are lower-cased and values trimmed. A repeated header name keeps only its last
            // value.
            requestMap.put(param.toLowerCase(), value);

            // read new Subheader parameter Line
            headerParamters = headerParamters.substring(endIndex + PARAM_SEP.length());
        }
    }

    private void readHTTPContent(InputStream in) throws IOException {
        // set Content
        if (existsParameter(PARAM_TRANSFERENCODING)) {
            String transferEncoding = getStringParameterValue(PARAM_TRANSFERENCODING);
            // Transfer-encoding takes precedence over content-length. Only the exact value
            // "chunked" is accepted; anything else throws the unchecked ParseException.
            if (!transferEncoding.equals("chunked")) { // $NON-NLS-1$
                throw new ParseException();
            }

            // The pushback lets readChunkLength return the first non-hex byte to the stream before
            // checking for CR LF.
            PushbackInputStream pin = new PushbackInputStream(in);
                        
            ByteArrayOutputStream streamContent = new ByteArrayOutputStream();
            int chunkLength;
            // Reads chunks until one has length zero. For example, "5\r\nhello\r\n0\r\n\r\n"
            // yields "hello", and the final CR LF is consumed by readChunkData(0).
            do {
                chunkLength = readChunkLength(pin);
                streamContent.write(readChunkData(chunkLength, pin));

            } while (chunkLength != 0);
            this.content = streamContent.toByteArray();
        } else if (existsParameter(PARAM_CONTENTLENGTH)) {
            int contentLength;
            try {
                contentLength = getIntParameterValue(PARAM_CONTENTLENGTH);
            } catch (NumberFormatException e) {
                throw new IOException("Cannot get the value of the content length parameter");
            }

            // A negative length is rejected. Zero reads nothing and yields empty content.
            if (contentLength < 0) {
                throw new IOException("Cannot get the value of the content length parameter");
            }

            // The initial buffer is capped at 2048, so a large announced length is not allocated
            // up front.
            ByteArrayOutputStream contentStream = new ByteArrayOutputStream(Math.min(contentLength, 2048));
            byte[] buffer = new byte[2048];
            int bytesRead = 0;
            // keep reading until the announced content length is reached
            while (bytesRead < contentLength) {
                // Never reads past the announced length, so bytes that follow on the same stream
                // stay unread.
                int read = in.read(buffer, 0, Math.min(buffer.length, contentLength - bytesRead));
                if (read == -1) {
                    if (bytesRead == 0) {
                        throw new IOException("Content is missing, content lenth is: " + contentLength);
                    }
                    throw new IOException("Run out of data for content");
                }
                contentStream.write(buffer, 0, read);
                bytesRead += read;
            }
            this.content = contentStream.toByteArray();
        } else
        { // no transfer-encoding, content-length... - just keep reading until end of stream and consider what was read the data
            // This blocks until the peer closes the stream.
            try(ByteArrayOutputStream baos = new ByteArrayOutputStream())
            {
                int read;
                while((read = in.read()) != -1)
                {
                    baos.write(read);
                }
                content = baos.toByteArray();
            }
        }
        // Only non-empty bodies are gunzipped, so an empty gzip-labelled body stays empty instead
        // of failing on a missing gzip header.
        if (isGzipped() && content.length > 0) {
            content = gunzip(content);
        }
    }

    private static byte[] readChunkData(int chunkLength, PushbackInputStream pin) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream(Math.min(chunkLength, 2048));
        byte[] buffer = new byte[2048];
        int remaining = chunkLength;
        while (remaining > 0) {
            int read = pin.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1) {
                throw new IOException("Run out of data for chunk");
            }
            content.write(buffer, 0, read);
            remaining -= read;
        }
        readSeparator(pin);
        return content.toByteArray();
    }

    private static int readChunkLength(PushbackInputStream in) throws IOException {
        ByteArrayOutputStream chunkLength = new ByteArrayOutputStream();
        byte b;
        // read() returning -1 becomes byte -1, which is not a hex digit, so the loop also stops at
        // end of stream. Any character after the digits other than CR LF, such as ';', makes
        // readSeparator throw.
        while (((b = (byte) in.read()) >= (byte) '0' && b <= (byte) '9') || (b >= (byte) 'a' && b <= (byte) 'f')
                || (b >= (byte) 'A' && b <= (byte) 'F')) {
            chunkLength.write(b);
        }
        in.unread(b);
        readSeparator(in);
        // For example, "1A" gives 26. An empty digit string, or a value above Integer.MAX_VALUE,
        // throws NumberFormatException.
        return Integer.parseInt(chunkLength.toString().toUpperCase(), 16);
    }

    private static void readSeparator(InputStream in) throws IOException {

        byte crChar = (byte) in.read();
        byte lfChar = (byte) in.read();
        // 13 is CR and 10 is LF. End of stream fails here too, because -1 cast to byte is neither.
        if (crChar != 13 || lfChar != 10) {
            throw new IOException("not reading cr lf");
        }

    }

    private int getIntParameterValue(String parameterName) throws NumberFormatException {
        return Integer.parseInt(getStringParameterValue(parameterName));
    }

    /**
     * Retrieves the string value of the specified parameter
     * @param parameterName for which the value is queried
     * @return value of the specified parameter or <code>null</code> it the parameter hasn't been set
     */
    public String getStringParameterValue(String parameterName) {
        // The lookup key is lower-cased to match how names are stored.
        String s = requestMap.get(parameterName.toLowerCase());
        return s == null ? null : s.trim();
    }

    /**
     * Check whether a specific header parameter has been set
     * @param parameterName to check if it is set
     * @return <code>true</code> if the specified parameter has been set on this HttpMessage
     */
    public boolean existsParameter(String parameterName) {
        return requestMap.get(parameterName.toLowerCase()) != null;
    }

    public final Method getMethod() {
        if (this.isRequestMsg()) {
            return method;
        }
        // Callers must check isRequestMsg first, because responses have no method.
        throw new RuntimeException();
    }

    /**
     * @return the reason phrase. Null if no reason phrase is available
     */
    public final String getReasonPhrase() {
        return this.reasonPhrase;
    }

    /**
     * check if the message is a request message or a response message.
     *
     * @return true for request messages, false for response messages
     */
    public boolean isRequestMsg() {
        // Request versus response depends only on whether a method is set.
        return method != null;
    }

    /**
     * @return the request URI
     */
    public final String getRequestURI() {
        if (this.isRequestMsg()) {
            return this.requestURI;
        }
        throw new RuntimeException("No HTTP request message");
    }

    private StringBuilder buildHeader() {
        StringBuilder header = new StringBuilder();

        if (statusCode.isPresent()) {
            // For example, "HTTP/1.1 200 Ok" followed by CR LF.
            header.append(HTTP_VERSION_1_1).append(" ").append(getStatusCode().intValue()).append(" ")
                    .append(getStatusCode().reasonPhrase).append(PARAM_SEP);
        } else {
            // For example, "GET /x HTTP/1.1" followed by CR LF.
            header.append(method).append(" ").append(requestURI == null ? "" : requestURI).append(" ")
                    .append(HTTP_VERSION_1_1).append(PARAM_SEP);
        }

        for (String key : requestMap.keySet()) {
            // Each field is written as "name: value" with the stored lower-case name.
            header.append(key).append(":").append(" ").append(requestMap.get(key)).append(PARAM_SEP);
        }
        return header;
    }

    private StringBuilder getHeaderData(InputStream in) throws IOException {

        // maybe setup a buffer in order to use a method like read(byte[]) instead of read()
        // initial capacity of 2048, regular header do not have more than that
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(2048)) {
            int read;
            do {
                read = in.read();
                if (read == -1) {
                    throw new IOException("End of stream reached");
                }
                baos.write(read);
            } while (!baos.toString().endsWith(HEADER_SEP));

            return new StringBuilder(baos.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(buildHeader());
        result.append("\nContent: ");
        byte[] data;

        try {
            data = getContentData();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        if (data != null) {
            for (byte b : data) {
                // The mask maps negative bytes into 0..255, so bytes from 0x80 upward are treated
                // as Latin-1 characters.
                if (!isISOControl(0xFF & b)) {
                    result.append((char) b);
                } else {
                    result.append(".");
                }
            }
        }
        return result.toString();
    }

    // C0 (0x00-0x1F) and DEL/C1 (0x7F-0x9F) control characters
    private boolean isISOControl(int b) {
        // b >>> 5 == 0 means b is below 0x20. So 0x0A and 0x85 are control characters, while 0x41
        // and 0xA0 are not.
        return b <= 0x9F && (b >= 0x7F || (b >>> 5 == 0));
    }

}
