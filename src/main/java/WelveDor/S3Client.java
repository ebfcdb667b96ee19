/*
 * Builds, signs and sends S3-protocol requests over the HTTP transport inherited from
 * HttpClientBase, and parses the XML replies. The requests create, list and delete buckets, and
 * put, get, copy, delete and list objects. Each public operation sets requestType, clears
 * extraHeaders, calls prepareRequest and builds a "/bucket/key" resource path. authorize or
 * buildRequestHeaders then collects x-amz- headers into the parallel headerNames/headerValues
 * lists, merges RawHeaders through parseHeaders and has signRequest append an HMAC-SHA1
 * Authorization line to extraHeaders, which appendExtraHeaders hands to the transport. Transport
 * failures become S3Exception 601 when the reply body holds an XML error. Listing results go into
 * vectors and, when the constructor got an S3Listener, into events.
 */
package WelveDor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/**
 * S3Client component
 * This component is an implementation of the client-side of the Amazon Simple Storage Service (Amazon S3) protocol.
 */
public class S3Client extends HttpClientBase {
    /**
     * UTF-8 byte order mark
     */
    protected static final byte[] UTF8_BOM = {(byte)0xef,(byte)0xbb,(byte)0xbf};
    /**
     * When true, signRequest reports the exact string it signs through onStatus; it is set through
     * the DebugTrace config entry and cleared by reset.
     */
    protected boolean debugTrace;
    /**
     * Filled by listBuckets with one BucketInfo per bucket in the reply; cleared at the start of
     * each listBuckets call.
     */
    private Vector objectList;
    /**
     * ObjectInfo entries from listObjects; cleared only when a listing starts with an empty
     * Marker, so truncated pages fetched in a row accumulate here.
     */
    private Vector bucketObjects;
    private Vector bucketNames;
    /**
     * Canned ACL selector: 0 to 3 map to x-amz-acl values in buildRequestHeaders, and any other
     * number falls back to "private".
     */
    private int cannedAcl;
    /**
     * Set first by every operation (2 copy, 3 create bucket, 4 put, 5 delete bucket, 6 delete
     * object, 9 get, 12 list buckets, 13 list objects); buildRequestHeaders reads it to decide on
     * the ACL and storage-class headers.
     */
    private int requestType;
    /**
     * reset sets this to 1; only the value 2 changes a request, adding the reduced-redundancy
     * header to put and copy requests.
     */
    private int storageClass;
    private boolean overwrite;
    private boolean useHttps;
    private boolean includeContentMD5;
    private boolean useServerSideEncryption;
    private boolean includePartMD5;
    /**
     * When true, putObject loads the whole payload into memory as post data so its MD5 can be sent
     * as Content-MD5 and signed.
     */
    private boolean includeObjectMD5;
    /**
     * Upload source that takes priority over LocalFile; setInputStream and setLocalFile each clear
     * the other so only one source is used.
     */
    private InputStream inputStream;
    /**
     * headerNames and headerValues are parallel lists: item i of one pairs with item i of the
     * other, and every edit (add, swap, append to last) must touch both to keep the pairing.
     */
    private StringList headerNames;
    private StringList headerValues;
    /**
     * User metadata headers, added to every signed request by buildRequestHeaders and cleared by
     * resetState.
     */
    private StringList metaNames;
    private StringList metaValues;
    private TextBuffer bucketName;
    private TextBuffer secretKey;
    private TextBuffer contentDisposition;
    private TextBuffer contentRange;
    private TextBuffer objectKey;
    /**
     * A non-empty EncryptionPassword, EncryptionKey or EncryptionIV switches putObject and
     * getObject to client-side encryption.
     */
    private TextBuffer encryptionKey;
    private TextBuffer encryptionIV;
    private TextBuffer encryptionPassword;
    private TextBuffer eTag;
    private TextBuffer ifMatch;
    private TextBuffer locationConstraint;
    private TextBuffer maxKeys;
    /**
     * Upload body when there is neither stream nor local file, and download result when getObject
     * keeps the payload in memory.
     */
    private TextBuffer objectContent;
    private TextBuffer delimiter;
    private TextBuffer prefix;
    /**
     * Continuation point for listObjects, sent as the marker query parameter and rewritten after
     * each listing.
     */
    private TextBuffer marker;
    private TextBuffer productToken;
    /**
     * CRLF-separated header lines for the next request, cleared by each operation and filled by
     * the signing code.
     */
    private TextBuffer extraHeaders;
    private TextBuffer contentType;
    private LocalFilePath localFile;
    private TextBuffer rawHeaders;
    /**
     * Lines of RawHeaders that are not x-amz- headers; they are not signed but are appended after
     * the Authorization line.
     */
    private TextBuffer passThroughHeaders;
    private TextBuffer userToken;
    /**
     * Endpoint with scheme and no trailing slash; resource paths starting with "/" are appended to
     * it, and appendUrl splits it at "://" for virtual-host URLs.
     */
    private TextBuffer url;
    private TextBuffer responseContentType;
    private boolean isTruncated;
    private boolean virtualHost;
    private boolean enforceBucketNameRestrictions;
    private TextBuffer responseContentLanguage;
    private TextBuffer responseExpires;
    private TextBuffer responseCacheControl;
    private TextBuffer responseContentDisposition;
    private TextBuffer responseContentEncoding;
    private TextBuffer metadataDirective;
    private TextBuffer partNumberMarker;
    private TextBuffer maxParts;
    private TextBuffer uploadId;
    private TextBuffer copyPartRange;
    /**
     * When non-empty, this value is sent as the Authorization header in place of the HMAC
     * signature.
     */
    private TextBuffer gsAuthorization;
    private TextBuffer gsProjectId;
    private boolean storePrefixList;
    private StringList prefixList;
    private StringList prefixOtherData;
    /**
     * Holds the size text of the object being reported only while fireObjectList runs, so a
     * listener can read it through the EventObjectSize config entry.
     */
    private TextBuffer eventObjectSize;
    /**
     * Null unless the constructor received an S3Listener; every fire and on* method checks it
     * before forwarding.
     */
    private S3Listener listener;
    /**
     * Timestamp handed to StringUtil.formatDate for the x-amz-date header; reset sets it to 0 and
     * the SigningTime config entry changes it.
     */
    private long signingTime;
    TextBuffer buffer;

    /**
     * Creates the component; events are fired to the listener when it is an S3Listener.
     */
    public S3Client(Object listener, Object tracker) {
        super(listener, tracker);
        objectList = new Vector();
        bucketObjects = new Vector();
        bucketNames = new Vector();
        headerNames = new StringList();
        headerValues = new StringList();
        metaNames = new StringList();
        metaValues = new StringList();
        bucketName = new TextBuffer();
        secretKey = new TextBuffer();
        contentDisposition = new TextBuffer();
        contentRange = new TextBuffer();
        objectKey = new TextBuffer();
        encryptionKey = new TextBuffer();
        encryptionIV = new TextBuffer();
        encryptionPassword = new TextBuffer();
        eTag = new TextBuffer();
        ifMatch = new TextBuffer();
        locationConstraint = new TextBuffer();
        maxKeys = new TextBuffer();
        objectContent = new TextBuffer();
        delimiter = new TextBuffer();
        prefix = new TextBuffer();
        marker = new TextBuffer();
        productToken = new TextBuffer();
        extraHeaders = new TextBuffer();
        contentType = new TextBuffer();
        localFile = new LocalFilePath();
        rawHeaders = new TextBuffer();
        passThroughHeaders = new TextBuffer();
        userToken = new TextBuffer();
        url = new TextBuffer();
        responseContentType = new TextBuffer();
        responseContentLanguage = new TextBuffer();
        responseExpires = new TextBuffer();
        responseCacheControl = new TextBuffer();
        responseContentDisposition = new TextBuffer();
        responseContentEncoding = new TextBuffer();
        metadataDirective = new TextBuffer();
        partNumberMarker = new TextBuffer();
        maxParts = new TextBuffer();
        uploadId = new TextBuffer();
        copyPartRange = new TextBuffer();
        gsAuthorization = new TextBuffer();
        gsProjectId = new TextBuffer();
        prefixList = new StringList();
        prefixOtherData = new StringList();
        eventObjectSize = new TextBuffer();
        this.listener = null;
        buffer = new TextBuffer();
        // A listener of any other type still reaches the base class, but this class raises no S3
        // events for it.
        if (listener instanceof S3Listener) {
            this.listener = (S3Listener)listener;
        }

        configured = true;
        isTruncated = false;
        virtualHost = false;
        enforceBucketNameRestrictions = false;
        storePrefixList = false;

        // reset is declared to throw S3Exception; such a failure is swallowed, so construction
        // completes with whatever defaults were assigned before it.
        try {
            reset();
        } catch (S3Exception exception) {

        }
    }

    /**
     * Set the value of the Prefix property. It is sent as the "prefix" query parameter when listing objects.
     */
    public int setPrefix(String value) throws S3Exception {

        return prefix.setValue(value);
    }

    /**
     * Set the value of the Delimiter property. It is sent as the "delimiter" query parameter when listing objects.
     */
    public int setDelimiter(String value) throws S3Exception {

        return delimiter.setValue(value);
    }

    /**
     * Set the value of the Marker property. It is sent as the "marker" query parameter when listing objects.
     */
    public int setMarker(String value) throws S3Exception {
        
        return marker.setValue(value);
    }

    /**
     * Set the value of the ObjectContent property. This property contains the data to be stored to the object
     * by the putObject method when no local file or input stream is given.
     */
    public int setObjectContent(byte[] value) throws S3Exception {

        // The bytes are stored as text through CodecUtil.toText and turned back into bytes by
        // getBytes when putObject sends them.
        return objectContent.setValue(CodecUtil.toText(value));
    }

    /**
     * Set the value of the LocalFile property.
     */
    @Override
    public void setLocalFile(String value) {

        localFile.setPath(value);

        // If we actually pass in a local file, we don't want to include any input streamed data with our request
        if (localFile.length() > 0) {
            inputStream = null;
        }
    }

    /**
     * Set the value of the RawHeaders property. The x-amz- headers found in it are signed with the request,
     * the other lines are sent as they are.
     */
    @Override
    public void setRawHeaders(String value) {

        rawHeaders.setValue(value);
    }

    /**
     * Set the value of the ObjectKey property.
     */
    @Override
    public void setObjectKey(String value) {
        objectKey.setValue(value);
    }

    /**
     * Set the value of the ContentType property.
     */
    @Override
    public void setContentType(String value) {
        contentType.setValue(value);
    }

    /**
     * Set the value of the ContentDisposition property. When set, it is sent as the Content-Disposition header.
     */
    public int setContentDisposition(String value) throws S3Exception {

        return contentDisposition.setValue(value);
    }

    /**
     * Set the value of the BucketName property. Name of the bucket to create, list, query, or to perform operations upon.
     * When EnforceBucketNameRestrictions is set, the name is checked against the bucket naming rules first.
     */
    public int setBucketName(String value) throws S3Exception {
        // An empty or null name clears the property without any checks, which lets reset clear it
        // even when restrictions are enforced.
        if (value == null || lengthOf(value) == 0) {
            return bucketName.setValue("");
        }

        // Validation runs only when EnforceBucketNameRestrictions was set true through config;
        // otherwise any text is accepted.
        if (!enforceBucketNameRestrictions) {
            return bucketName.setValue(value);
        }

        // Verify the correct formatting of bucket names

        TextBuffer bucket = new TextBuffer();
        bucket.setValue(value);
        
        // The checks run in this order, and the first failing one decides the message; for example
        // "my.-bucket" fails here before length or character checks.
        if (bucket.indexOf(".-") >= 0 || bucket.indexOf("-.") >= 0) {
            throw new S3Exception(603, "Bucket names cannot contain dashes next to periods.");
        }

        if (bucket.endsWith("-")) {
            throw new S3Exception(603, "Bucket names should not end with a dash.");
        }

        // Length is measured on the raw text: "ab" (2) and a 64-character name are rejected, while
        // 3 and 63 are accepted.
        if (bucket.length() > 63 || bucket.length() < 3) {
            throw new S3Exception(603, "Bucket names should be between 3 and 63 characters long.");
        }

        // Underscores only raise a warning, and checking continues.
        if (bucket.indexOf('_') >= 0) {
            reportWarning(603, "Bucket names should not contain underscores.");
        }

        if (bucket.indexOf("..") >= 0) {
            throw new S3Exception(603, "Bucket names should not contain two adjacent periods.");
        }

        if (bucket.indexOf(' ') >= 0) {
            throw new S3Exception(603, "Bucket names should not contain spaces.");
        }

        // Each character is tested against ASCII ranges: upper case is reported first, then
        // anything below '-', anything from ':' to '^', the backquote and anything above 'z'.
        for (int i = 0; i < bucket.length(); i++) {
            char ch = bucket.charAt(i);
            
            if (ch >= 'A' && ch <= 'Z') {
                throw new S3Exception(603, "Bucket names should not contain upper-case characters.");
            }
            
            if (ch >= 0 && ch < '-') {
                throw new S3Exception(603, "Bucket names may contain only lower-case characters, numbers, periods, underscores, and dashes.");
            }
            
            if (ch > '9' && ch < '_') {
                throw new S3Exception(603, "Bucket names may contain only lower-case characters, numbers, periods, underscores, and dashes.");
            }
            
            if (ch == '`') {
                throw new S3Exception(603, "Bucket names may contain only lower-case characters, numbers, periods, underscores, and dashes.");
            }
            
            if (ch > 'z') {
                throw new S3Exception(603, "Bucket names may contain only lower-case characters, numbers, periods, underscores, and dashes.");
            }
        }

        // charAt(0) cannot fail here because the length check has already required at least 3
        // characters.
        char first = bucket.charAt(0);
        if (first == '_' || first == '-' || first == '.') {
            throw new S3Exception(603, "Bucket names must start with a letter or number.");
        }

        if (isIpAddress(bucket.getValue())) {
            throw new S3Exception(603, "Bucket names must not be formatted as an IP address (eg: 192.168.5.4).");
        }

        return bucketName.setValue(value);
    }

    /**
     * Check if given string is not empty and consists only of the chars 0-9
     */
    private boolean isAllDigits(String value) {
        // An empty string returns false, so an empty group never counts as digits.
        boolean result = false;

        if (lengthOf(value) == 0) {
            return result;
        }

        for (int i = 0; i < lengthOf(value); i++) {
            char ch = value.charAt(i);
            if (ch < '0' || ch > '9') {
                        return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * Check if given string is formatted as an IP address (four dot separated groups of up to three digits)
     */
    private boolean isIpAddress(String value) {
        boolean result = false;

        Tokenizer tok = new Tokenizer();
        // Empty pieces are dropped, so runs of dots do not produce empty groups.
        tok.setKeepEmpty(false);
        tok.tokenize(value, ".");

        if (!tok.hasMoreTokens()) {
            return result;
        }

        String part = tok.nextToken();
        if (!isAllDigits(part) || lengthOf(part) > 3) {
            return result;
        }

        if (!tok.hasMoreTokens()) {       
                return result;
        }

        part = tok.nextToken();
        if (!isAllDigits(part) || lengthOf(part) > 3) {
            return result;
        }
            

        if (!tok.hasMoreTokens()) {
            return result;
        }

            part = tok.nextToken();
        if (!isAllDigits(part) || lengthOf(part) > 3) {
            return result;
        }

        if (!tok.hasMoreTokens()) {
            return result;
        }

            part = tok.nextToken();
        if (!isAllDigits(part) || lengthOf(part) > 3) {
            return result;
        }

        // A fifth token makes the value not an address, so result stays false.
        if (!tok.hasMoreTokens()) {
            result = true;
            return result;
        }

        return result;
    }

    /**
     * Set the value of the AclType property. The default value is private (0). It selects the canned ACL
     * sent in the x-amz-acl header of PUT requests.
     */
    public int setAclType(int value) throws S3Exception {
        // The value is not range-checked; buildRequestHeaders sends "private" for anything other
        // than 1 to 3.
        cannedAcl = value;

        return 0;
    }


    /**
     * Set the value of the UseServerSideEncryption property. The default value is false. When true, PUT and POST
     * requests ask for server side encryption (AES256).
     */
    public int setUseServerSideEncryption(boolean value) throws S3Exception {
        useServerSideEncryption = value;

        return 0;
    }

    /**
     * Set the value of the VirtualHost property. The default value is false. When true, the bucket name is made
     * part of the host name instead of the request path.
     * Eg: http://s3.amazonaws.com/<bucketName>/objectKey --> http://<bucketName>.s3.amazonaws.com/objectKey
     */
    public int setVirtualHost(boolean value) throws S3Exception {
        virtualHost = value;

        return 0;
    }

    /**
     * Set the value of the Overwrite property. The default value is false. When false, getObject fails
     * if the local file already exists.
     */
    public int setOverwrite(boolean value) throws S3Exception {
        overwrite = value;

        return 0;
    }

    /**
     * Set the value of the UseHttps property. The default value is false. When set to true the host URL is https://s3.amazonaws.com
     */
    public int setUseHttps(boolean value) throws S3Exception {
        // This overwrites url, so an endpoint set earlier through the Url config entry is replaced
        // by the fixed http or https address.
        useHttps = value;

        if (useHttps) {
            url.setValue("https://s3.amazonaws.com");
        } else {
            url.setValue("http://s3.amazonaws.com");
        }

        return 0;
    }


    /**
     * Set the value of the StorePrefixList property. The default value is false.
     * If this property is set to true, list of prefixes is returned through the PrefixCount and Prefix properties.
     */
    public int setStorePrefixList(boolean value) throws S3Exception {
        storePrefixList = value;

        return 0;
    }

    /**
     * This method returns the value of LocalFile property.
     */
    @Override
    public String getLocalFile() {

        return localFile.getPath();
    }

    /**
     * This method returns the value of RawHeaders property.
     */
    @Override
    public String getRawHeaders() {
        return rawHeaders.getValue();
    }

    /**
     * This method returns the value of Prefix property.
     */
    public String getPrefix() {
        return prefix.getValue();
    }

    /**
     * This method returns the value of ObjectKey property.
     */
    @Override
    public String getObjectKey() {
        return objectKey.getValue();
    }

    /**
     * This method returns the value of BucketName property.
     */
    public String getBucketName() {
        return bucketName.getValue();
    }

    /**
     * This method returns the value of UseServerSideEncryption property.
     */
    public boolean isUseServerSideEncryption() {
        return useServerSideEncryption;
    }

    /**
     * This method returns the value of StorePrefixList property.
     */
    public boolean isStorePrefixList() {
        return storePrefixList;
    }


    /**
     * Google Storage authorization token
     */
    public String getGSAuthorization() {
        return gsAuthorization.getValue();
    }

    public void setGSAuthorization(String value) {
        gsAuthorization.setValue(value);
    }

    /**
     * Google Storage project id
     */
    public String getGSProjectId() {
        return gsProjectId.getValue();
    }

    public void setGSProjectId(String value) {
        gsProjectId.setValue(value);
    }

    /**
     * This method returns list of objects in the current bucket.
     */
    public Vector getObjects() {
        return bucketObjects;
    }

    /**
     * Sort the headers names alphabetically
     */
    private int sortHeaders() {
        // Exchange sort: position i is compared with every later position j and both lists are
        // swapped together when the name at i sorts after the one at j. Equal names are never
        // swapped, and after sorting they sit next to each other, which signRequest needs to merge
        // repeated headers.
        TextBuffer key1 = new TextBuffer();
        TextBuffer key2 = new TextBuffer();
        TextBuffer value1 = new TextBuffer();
        TextBuffer value2 = new TextBuffer();

        for (int i = 0; i < headerNames.getCount() - 1; i++) {
            for (int j = i + 1; j < headerNames.getCount(); j++) {
                key1.setValue(headerNames.getItem(i));
                key2.setValue(headerNames.getItem(j));
                value1.setValue(headerValues.getItem(i));
                value2.setValue(headerValues.getItem(j));

                if (StringUtil.compare(key1.getValue(), key2.getValue()) > 0) {
                    headerNames.setItem(i, key2.getValue());
                    headerNames.setItem(j, key1.getValue());
                    headerValues.setItem(i, value2.getValue());
                    headerValues.setItem(j, value1.getValue());
                }
            }
        }

        return 0;
    }


    /**
     * Parse the AmzHeaders from RawHeaders
     */
    private int parseHeaders() {
        // passThroughHeaders is cleared here, but headerNames and headerValues are not. This must run
        // after buildRequestHeaders has added its own entries, so both lists grow together.
        int pos = 0;
        passThroughHeaders.clear();

        if (rawHeaders.length() == 0) {
            return 0;
        }

        Tokenizer tok = new Tokenizer();
        TextBuffer buffer = new TextBuffer();

        // Header text is split on CR LF; a line with no colon is either a continuation of the
        // preceding x-amz- header or a plain line to pass through.
        tok.tokenize(rawHeaders.getValue(), "\r\n");
        tok.setKeepEmpty(true);

        boolean amzHeader = false;
        while (tok.hasMoreTokens()) {
            buffer.setValue(tok.next());

            pos = buffer.indexOf(':');
            if (pos == -1) {
                // Continuation example: "x-amz-meta-a: one" followed by " two" leaves the value
                // "one two" on the last entry of headerValues.
                if (amzHeader) {
                    // Multi-line header
                    buffer.trim();
                    headerValues.appendToLast(" ");
                    headerValues.appendToLast(buffer.getValue());
                } else {
                    passThroughHeaders.append(buffer.getValue());
                    passThroughHeaders.append("\r\n");
                }
                continue;
            }

            if (buffer.startsWith("x-amz-")) {
                // The name is the text before the colon and the value the trimmed text after it;
                // "x-amz-meta-a: one" gives name "x-amz-meta-a" and value "one".
                headerNames.addTruncated(buffer.getValue(), pos);

                buffer.removeLeading(pos + 1);
                buffer.trim();
                headerValues.addItem(buffer.getValue());
                amzHeader = true;
            } else {
                // Lines that are not x-amz- headers reset amzHeader, so a later line without a
                // colon is passed through instead of being appended to an earlier x-amz- value.
                passThroughHeaders.append(buffer.getValue());
                passThroughHeaders.append("\r\n");
                amzHeader = false;
            }
        }

        return passThroughHeaders.trim();
    }

    /**
     * Compute the AWS signature (HMAC-SHA1) of the request. With an expiry time the query string
     * parameters of a pre-signed URL are written, else the Authorization header.
     */
    private int signRequest(TextBuffer extraHeaders, String verb, String contentMD5, String expires, String resource) throws S3Exception {
        TextBuffer canonicalizedHeaders = new TextBuffer();

        // Sorting first makes repeated names adjacent, so one pass can merge them.
        sortHeaders();
        TextBuffer lastHeader = new TextBuffer();
        TextBuffer buf = new TextBuffer();
        for (int i = 0; i < headerNames.getCount(); i++) {
            buf.setValue(headerNames.getItem(i));

            // A repeated name adds a comma and its value to the same canonical line; x-amz-meta-a
            // with values 1 and 2 becomes "x-amz-meta-a:1,2". lastHeader is empty on the first
            // pass, so the first header always starts a line.
            if (buf.isEqualTo(lastHeader.getValue()) && lastHeader.length() > 0) {
                canonicalizedHeaders.append(",");
                canonicalizedHeaders.append(headerValues.getItem(i));
            } else {
                if (i != 0) {
                    canonicalizedHeaders.append("\n");
                }

                TextBuffer temp = new TextBuffer();
                temp.setValue(headerNames.getItem(i));
                // Only the canonical copy of the name is lower-cased; headerNames keeps the case
                // that writeHeaders sends.
                temp.toLowerCase();
                temp.append(':');
                temp.append(headerValues.getItem(i));

                canonicalizedHeaders.append(temp.getValue());
            }

            lastHeader.setValue(buf.getValue());
        }

        // The string to sign is the verb, the content MD5, the object key when the base class
        // holds one, and the expiry, each ended by a newline, followed by the canonical headers
        // (header form only) and the resource.
        TextBuffer stringToSign = new TextBuffer();
        stringToSign.append(verb);
        stringToSign.append("\n");

        stringToSign.append(contentMD5);
        stringToSign.append("\n");

        if (lengthOf(super.getObjectKey()) > 0) {
            stringToSign.append(getObjectKey());
        }
        stringToSign.append("\n");

        stringToSign.append(expires);
        stringToSign.append("\n");

        // With an expiry (query-string form) the canonical x-amz headers are left out of the
        // signed text.
        if (lengthOf(expires) == 0) {
            stringToSign.append(canonicalizedHeaders.getValue());
            stringToSign.append("\n");
        }

        stringToSign.append(resource);

        if (debugTrace) {
            TextBuffer message = new TextBuffer();
            message.setValue("Data to sign: ");
            message.append(stringToSign.getValue());
            onStatus("", -1, message.getValue());
        }

        TextBuffer signature = new TextBuffer();
        byte[] key = CodecUtil.toBytes(getSecretKey());
        byte[] data = CodecUtil.toBytes(stringToSign.getValue());

        try {
            // HMAC-SHA1 keyed with the secret key bytes, then Base64-encoded; a failure of the
            // digest or HMAC helpers is reported as S3Exception 602.
            signature.setValue(CodecUtil.toText(CodecUtil.base64Encode(Hmac.compute(MessageDigest.getInstance("SHA1"), Hmac.prepareKey(MessageDigest.getInstance("SHA1"), key), data))));
        } catch (Exception ex) {
            throw new S3Exception(602, "Cryptographic packages not available, unable to compute HMAC");
        }

        // Query-string form: "AWSAccessKeyId=<id>&Expires=<n>&Signature=<sig>", with the signature
        // URL-encoded because Base64 text may contain '+', '/' and '='.
        if (lengthOf(expires) > 0) {
            extraHeaders.append("AWSAccessKeyId=");
            extraHeaders.append(getAccessKey());
            extraHeaders.append("&Expires=");
            extraHeaders.append(expires);
            extraHeaders.append("&Signature=");

            TextBuffer encoded = new TextBuffer();
            encoded.appendEncoded(signature.getValue());
            extraHeaders.append(encoded.getValue(), encoded.length());
        } else {
            // Header form: "Authorization: AWS <access key>:<signature>", with no trailing CR LF;
            // appendExtraHeaders adds the final one.
            extraHeaders.append("Authorization: AWS ");
            extraHeaders.append(getAccessKey());
            extraHeaders.append(':');
            extraHeaders.append(signature.getValue());
        }

        // Pass-through and Content-Disposition lines come after the Authorization line and are not
        // part of the signed text.
        if (passThroughHeaders.length() > 0) {
            extraHeaders.append("\r\n");
            extraHeaders.append(passThroughHeaders.getValue());
        }

        if (contentDisposition.length() > 0) {
            extraHeaders.append("\r\n");
            extraHeaders.append("Content-Disposition: ");
            extraHeaders.append(contentDisposition.getValue());
        }

        return 0;
    }

    /**
     * Write the collected header names and values, one per line.
     */
    private int writeHeaders(TextBuffer headers) {
        // The headers sent are the same sorted and merged lists that were signed, including x-amz-
        // headers taken from RawHeaders, written as "name:value" lines.
        for (int i = 0; i < headerNames.getCount(); i++) {
            headers.append(headerNames.getItem(i));
            headers.append(':');
            headers.append(headerValues.getItem(i));
            headers.append("\r\n");
        }

        return 0;
    }

    /**
     * Read the error code, message and endpoint from an S3 XML error response.
     */
    private void readErrorMessage(TextBuffer message) {
        // The result has the form "Code:Message", plus "(Endpoint: host)" when the reply has an
        // Endpoint element; it stays empty when the body is empty or not an Error document, and
        // callers then rethrow the original exception.
        TextBuffer response = new TextBuffer();
        TextBuffer error = new TextBuffer();

        response.setValue(getResponseBytes());

        if (response.length() != 0) {
            try {
                XmlParser xml = new XmlParser(null, this);
                xml.setBuildDom(true);
                xml.parse(response.getValue());

                // For example a NoSuchKey reply gives "NoSuchKey:" followed by the server's
                // message text.
                if (xml.hasXPath("/Error/Code")) {
                    xml.setXPath("/Error/Code");
                    error.setValue(xml.getXText());
                    error.append(':');

                    xml.setXPath("/Error/Message");
                    error.append(xml.getXText());

                    if (xml.hasXPath("/Error/Endpoint")) {
                        xml.setXPath("/Error/Endpoint");
                        error.append("(Endpoint: ");
                        error.append(xml.getXText());
                        error.append(")");
                    }
                }
            } catch (Exception ex) {
                // Not an XML error document
            }
        }

        message.setValue(error.getValue());
    }

    /**
     * Reset the component to its default settings.
     */
    public int reset() throws S3Exception {
        debugTrace = false;
        overwrite = false;
        isTruncated = false;
        useHttps = false;
        cannedAcl = 0;
        // 1 is the starting storage class; only 2 adds a header.
        storageClass = 1;
        requestType = 0;
        useServerSideEncryption = false;
        includeObjectMD5 = false;
        includePartMD5 = false;
        includeContentMD5 = false;
        signingTime = 0L;

        // url is set directly here, and setUseHttps(false) below writes the same address again.
        url.setValue("http://s3.amazonaws.com");

        setPrefix("");
        setMarker("");
        setObjectKey("");
        setContentDisposition("");
        // Clearing an empty name skips validation, so this works even while enforcement is still
        // on; enforcement is switched off further down.
        setBucketName("");
        maxKeys.clear();
        setUseHttps(false);
        setRequestMode(4);
        setStartByte(0L);
        // Transfer buffer size of 64000 bytes for the base client.
        setBufferSize(64000);
        // resetState clears metadata, RawHeaders and LocalFile before the base class resets its
        // own state.
        resetState();

        objectList.clear();
        bucketObjects.clear();
        bucketNames.clear();
        userToken.clear();
        productToken.clear();
        enforceBucketNameRestrictions = false;
        responseContentType.clear();
        responseContentLanguage.clear();
        responseExpires.clear();
        responseCacheControl.clear();
        responseContentDisposition.clear();
        responseContentEncoding.clear();
        metadataDirective.clear();
        partNumberMarker.clear();
        maxParts.clear();
        uploadId.clear();
        copyPartRange.clear();
        gsAuthorization.clear();
        gsProjectId.clear();
        // Dropping the stream makes LocalFile or ObjectContent the upload source again.
        inputStream = null;

        return 0;
    }

    /**
     * Do the authorization.
     */
    private int authorize(TextBuffer extraHeaders, String verb, String resource) throws S3Exception {
        // An expiry of -1 selects the Authorization-header form, and the empty string means no
        // x-amz-copy-source header.
        return authorizeWithTime(extraHeaders, verb, resource, -1L, "");
    }

    /**
     * Do the authorization; without enforced bucket name restrictions a virtual host request
     * signs the resource with the bucket name in lower case.
     */
    private int authorizeWithTime(TextBuffer extraHeaders, String verb, String resource, long expires, String copyObjectSource) throws S3Exception {
        TextBuffer temp = new TextBuffer();
        String signedResource;

        // Without enforced naming rules a virtual-host request signs the bucket part in lower
        // case; for example "/MyBucket/key" is signed as "/mybucket/key", while the request itself
        // keeps the case given.
        if (!enforceBucketNameRestrictions && virtualHost) {
            temp.setValue(resource);
            replaceBucketInUrl(temp);
            signedResource = temp.getValue();
        } else {
            signedResource = resource;
        }

        // Content MD5 is passed as empty on this path, so only putObject, which calls
        // buildRequestHeaders directly, signs an MD5.
        return buildRequestHeaders(extraHeaders, verb, signedResource, expires, "", copyObjectSource);
    }


    /**
     * Take overall requirements for our request, and convert them
     * to an actual HTTP request. This means setting all of our HTTP headers
     */
    private int buildRequestHeaders(TextBuffer extraHeaders, String verb, String resource, long expires, String contentMD5, String copyObjectSource) throws S3Exception {
        TextBuffer tmp = new TextBuffer();

        // Both lists are rebuilt for each request, so headers from the previous call never carry
        // over; metadata persists only through metaNames.
        headerNames.clear();
        headerValues.clear();
        headerNames.addItem("x-amz-date");
        StringUtil.formatDate(tmp, signingTime);

        headerValues.addItem(tmp.getValue());

        if (gsProjectId.length() > 0) {
            headerNames.addItem("x-goog-project-id");
            headerValues.addItem(getGSProjectId());
        }

        // Copy part requests (18 and 23) send no ACL
        if (compareNoCase(verb, "PUT") == 0 && requestType != 18 && requestType != 23) {
            headerNames.addItem("x-amz-acl");
            switch(cannedAcl) {
                case 0: {
                    headerValues.addItem("private");
                    break;
                }

                case 1: {
                    headerValues.addItem("public-read");
                    break;
                }

                case 2: {
                    headerValues.addItem("public-read-write");
                    break;
                }

                case 3: {
                    headerValues.addItem("authenticated-read");
                    break;
                }

                default:
                    headerValues.addItem("private");
                    break;
            }
        }
        // The copy source goes into the signed headers, so it is covered by the signature.
        if (lengthOf(copyObjectSource) > 0) {
            headerNames.addItem("x-amz-copy-source");
            headerValues.addItem(copyObjectSource);
        }

        // The range is sent only for request type 23; for example "0-99" becomes "bytes=0-99".
        if (copyPartRange.length() > 0 && requestType == 23) {
            headerNames.addItem("x-amz-copy-source-range");
            tmp.clear();
            tmp.append("bytes=");
            tmp.append(copyPartRange.getValue());
            headerValues.addItem(tmp.getValue());
        }
        // User and product tokens share the header name x-amz-security-token; when both are set,
        // signRequest merges them into one comma-separated canonical line after sorting.
        if (userToken.length() > 0) {
            TextBuffer temp1 = new TextBuffer();

            headerNames.addItem("x-amz-security-token");
            temp1.setValue("{UserToken}");
            temp1.append(userToken.getValue());
            headerValues.addItem(temp1.getValue());
        }

        if (productToken.length() > 0) {
            TextBuffer temp1 = new TextBuffer();

            headerNames.addItem("x-amz-security-token");
            temp1.setValue("{ProductToken}");
            temp1.append(productToken.getValue());
            headerValues.addItem(temp1.getValue());
        }

        // When copying with metadata present, REPLACE is requested so the new metadata applies to
        // the target.
        if (metaNames.getCount() > 0 && lengthOf(copyObjectSource) > 0) {
            headerNames.addItem("x-amz-metadata-directive");
            headerValues.addItem("REPLACE");
        }

        for (int i = 0; i < metaNames.getCount(); i++) {
            headerNames.addItem(metaNames.getItem(i));
            headerValues.addItem(metaValues.getItem(i));
        }

        // Server-side encryption is requested only for PUT and POST; GET and DELETE ignore the
        // setting.
        if (compareNoCase("PUT", verb) == 0 || compareNoCase("POST", verb) == 0) {
            if (useServerSideEncryption) {
                headerNames.addItem("x-amz-server-side-encryption");
                headerValues.addItem("AES256");
            }
        }

        // Reduced redundancy storage (2) applies to put object (4) and copy object (2)
        if ((requestType == 4
            || requestType == 2)
            && storageClass == 2) {

            headerNames.addItem("x-amz-storage-class");
            headerValues.addItem("REDUCED_REDUNDANCY");
        }

        // parseHeaders appends x-amz- entries from RawHeaders after the built-in ones, then
        // writeHeaders emits them all after any lines already in extraHeaders, such as Content-MD5
        // or If-match.
        parseHeaders();
        writeHeaders(extraHeaders);

        TextBuffer expiresStr = new TextBuffer();
        // With an expiry the header lines just written are discarded, because the query-string
        // form carries the signature instead and signRequest starts extraHeaders afresh.
        if (expires != -1L) {
            extraHeaders.clear();

            expiresStr.append(expires);
        }

        // A GSAuthorization value replaces HMAC signing completely; the secret key is not used
        // then.
        if (lengthOf(getGSAuthorization()) == 0) {
            signRequest(extraHeaders, verb, contentMD5, expiresStr.getValue(), resource);
        } else {
            //use google storage oauth 2.0
            extraHeaders.append("Authorization: ");
            extraHeaders.append(getGSAuthorization());
        }

        return 0;
    }

    /**
     * The first occurrence of the URL-encoded bucket name is replaced by its lower-case form; for
     * example "/MyBucket/x" becomes "/mybucket/x". A path without the name is left unchanged, and
     * later occurrences are not touched.
     */
    private int replaceBucketInUrl(TextBuffer url) {
        TextBuffer bucket = new TextBuffer();
        TextBuffer remainder = new TextBuffer();
        TextBuffer value = new TextBuffer();

        bucket.appendEncoded(bucketName.getValue());

        int len = bucket.length();

        value.setValue(bucket.getValue());
        value.toLowerCase();

        remainder.setValue(url.getValue());

        int offset = remainder.indexOf(bucket.getValue());
        if (offset < 0) {
            return 0;
        }

        url.truncate(offset);
        url.append(value.getValue());

        remainder.removeLeading(offset + len);

        url.append(remainder.getValue());
        return 0;
    }

    /**
     * If ExtraHeaders is non-empty, this method will append the headers to outstanding headers
     * before a request is sent out.
     */
    @Override
    protected void appendExtraHeaders(StringBuffer buffer) {
        // A final CR LF is added because the last line built by signRequest has none.
        if (extraHeaders.length() > 0) {
            buffer.append(extraHeaders.getValue());
            buffer.append("\r\n");
        }
    }

    /**
     * The putObject method uploads an object from the input stream, the local file or ObjectContent.
     * @param key specifies the object key upon which to perform the operation. This input
     *            can be the object name in the bucket.
     */
    public int putObject(String key) throws S3Exception {
        // The request type is set before the bucket check, so buildRequestHeaders sees 4 and can
        // add the storage-class header.
        requestType = 4;
        if (bucketName.length() == 0) {
            throw new S3Exception(603, "You must specify a Bucket before attempting this action.");
        }

        TextBuffer resource = new TextBuffer();
        extraHeaders.clear();

        prepareRequest(true);
        setHttpMethod("PUT");
        // The ObjectKey property, not the key argument, goes to the base class, and signRequest
        // reads it for the third line of the string to sign.
        super.setObjectKey(objectKey.getValue());

        boolean inputContent = true;
        // Without encryption the body comes, in priority order, from the input stream, the local
        // file, or ObjectContent.
        if (encryptionPassword.length() == 0 && encryptionKey.length() == 0 && encryptionIV.length() == 0) {
            if (inputStream == null) {
                if (localFile.length() > 0) {
                    File f = new File(getLocalFile());
                    // A missing local file fails with 604 before anything is sent.
                    if (f.exists()) {
                        inputContent = true;
                    } else {
                        throw new S3Exception(604, "Cannot open file \"" + getLocalFile() + "\" for reading.");
                    }
                } else {
                    // The ObjectContent body is already post data, so the MD5 branch below can
                    // hash it without reading anything.
                    setPostData(objectContent.getBytes());
                    inputContent = false;
                }
            }

            if (inputContent) {

                // For stream or file bodies, the MD5 option buffers the whole payload in memory so
                // computeMd5 can hash the post data.
                if (includeObjectMD5) {
                    TextBuffer t = new TextBuffer();
                    readInputStream(t);
                    setPostData(t.getBytes());
                } else {
                    if (inputStream != null) {
                        super.setInputStream(inputStream);
                    } else {
                        setPostFile(getLocalFile()); // Send the local file as the request body
                    }
                }
            }
        } else {
            // Encrypt the whole payload in memory before it is sent
            TextBuffer t = new TextBuffer();
            TextBuffer u = new TextBuffer();

            // The encrypted body is built from the stream or local file and sent as post data, so
            // ObjectContent is not used on this path.
            readInputStream(u);
            encryptBytes(u.getBytes(), t);
            setPostData(t.getBytes());
        }
        // Resource to sign: "/" + bucket + "/" + key, both URL-encoded; for example bucket "docs"
        // and key "report.txt" give "/docs/report.txt".
        resource.setValue("/");
        resource.appendEncoded(bucketName.getValue());
        resource.append('/');
        resource.appendEncoded(key);

        TextBuffer strBase64MD5 = new TextBuffer();
        // computeMd5 hashes only post data, so an unbuffered stream or file body gets no
        // Content-MD5 line.
        if (includeObjectMD5) {
            computeMd5(strBase64MD5);
            if (strBase64MD5.length() > 0) {
                extraHeaders.setValue("Content-MD5: ");
                extraHeaders.append(strBase64MD5.getValue());
                extraHeaders.append("\r\n");
            }
        }

        // buildRequestHeaders is called directly rather than through authorize, so the MD5 is
        // signed and the virtual-host lower-casing of the bucket is not applied.
        buildRequestHeaders(extraHeaders, "PUT", resource.getValue(), -1L, strBase64MD5.getValue(), "");

        try {
            TextBuffer requestUrl = new TextBuffer();

            if (virtualHost) {
                appendHost(requestUrl);
                requestUrl.append('/');
                requestUrl.appendEncoded(key);
            } else {
                requestUrl.setValue(url.getValue());
                requestUrl.append(resource.getValue());
            }

            doPost(requestUrl.getValue());
        } catch (S3Exception ex) {
            // A transport failure is replaced by S3Exception 601 carrying the server's XML error
            // text when there is one; otherwise the original exception is rethrown.
            TextBuffer errorMessage = new TextBuffer();
            readErrorMessage(errorMessage);
            if (errorMessage.isEqualTo("")) {
                throw ex;
            }
            throw new S3Exception(601, errorMessage.getValue());
        } finally {
            // The upload stream is detached even on failure, so the next request does not resend
            // it.
            setUploadStream((InputStream)null);
        }

        return 0;
    }

    private int encryptBytes(byte[] data, TextBuffer result) {
        Encryptor encryptor;

        try {
            byte[][] keyAndIV = cipherKeyAndIV();
            // The whole payload is encrypted in one call with the key and IV from cipherKeyAndIV;
            // any failure becomes S3Exception 2801.
            encryptor = new Encryptor(keyAndIV[0], keyAndIV[1], 2, 2);
            result.setValue(encryptor.encrypt(data, 0, data.length));
        } catch (Exception ex) {
            throw new S3Exception(2801, "Error decrypting object.");
        }

        return 0;
    }

    /**
     * The InputStream property can be set before an upload call to send data streamed from a source.
     * Note that if set, the LocalFile property will be reset (so only a single source for our outgoing payload data is used).
     */
    @Override
    public void setInputStream(InputStream stream) throws S3Exception {
        inputStream = stream;

        // If we actually set a stream, then we don't want to remember the old local file reference
        if (inputStream != null) {
            localFile.clear();
        }
    }

    /**
     * Set the OutputStream property; the LocalFile property is reset.
     */
    @Override
    public void setOutputStream(OutputStream stream) throws S3Exception {
        // Clearing LocalFile makes the stream the only download target.
        super.setOutputStream(stream);
        localFile.clear();
    }

    /**
     * Downloads the object data from S3 to the output stream, the LocalFile or the ObjectContent property.
     * When IfMatch is set, an If-match header is sent. The ETag and ContentRange properties are filled from
     * the response headers.
     * @param key specifies the name of the object.
     */
    public int getObject(String key) throws S3Exception {
        // The request type is set before the bucket check, matching the other operations.
        requestType = 9;
        if (bucketName.length() == 0) {
            throw new S3Exception(603, "You must specify a Bucket before attempting this action.");
        }

        File f = new File(getLocalFile());

        // With Overwrite false an existing LocalFile stops the download with 605 before any
        // request is made.
        if (!overwrite) {
            if (f.exists()) {
                throw new S3Exception(605, "LocalFile exists and Overwrite is set to False.");
            }
        }

        TextBuffer resource = new TextBuffer();

        // prepareRequest(false) takes the base request-mode reset path instead of setting mode 4.
        prepareRequest(false);
        setHttpMethod("GET");
        super.setContentType(contentType.getValue());
        extraHeaders.clear();

        // The ETag is sent quoted; IfMatch "abc" yields the line If-match:"abc".
        if (ifMatch.length() > 0) {
            extraHeaders.setValue("If-match:\"");
            extraHeaders.append(ifMatch.getValue());
            extraHeaders.append("\"\r\n");
        }

        resource.setValue("/");
        resource.appendEncoded(bucketName.getValue());
        resource.append('/');
        resource.appendEncoded(key);

        // The If-match line is written into extraHeaders before signing, and the signed header
        // lines are appended after it.
        authorize(extraHeaders, "GET", resource.getValue());

        if (encryptionPassword.length() == 0 && encryptionKey.length() == 0 && encryptionIV.length() == 0) {
            // Without encryption the body goes to the output stream when one is set, otherwise to
            // LocalFile.
            if (outputStream == null) {
                super.setDownloadFile(localFile);
            }
        } else {
            // Wrap our output stream with a decrypting stream wrapper
            if (outputStream != null) {
                try {
                    byte[][] keyAndIV = cipherKeyAndIV();
                    Decryptor decryptor = new Decryptor(keyAndIV[0], keyAndIV[1], 2, 2);

                    OutputStream s = outputStream;
                    if (s == null) {
                        if (getLocalFile().length() > 0) {
                            s = new FileOutputStream(getLocalFile());
                        }
                    }

                    super.setOutputStream(new DecryptingOutputStream(s, decryptor));
                } catch (Exception ex) {
                    throw new S3Exception(2801, "Error setting up decryption streams.");
                }
            }
        }

        try {
            TextBuffer requestUrl = new TextBuffer();

            if (virtualHost) {
                appendHost(requestUrl);
                requestUrl.append('/');
                requestUrl.appendEncoded(key);
            } else {
                requestUrl.setValue(url.getValue());
                requestUrl.append(resource.getValue());
            }

            doGet(requestUrl.getValue());
        } catch (S3Exception ex) {
            TextBuffer errorMessage = new TextBuffer();
            readErrorMessage(errorMessage);

            if (errorMessage.length() == 0) {
                throw ex;
            }

            throw new S3Exception(601, errorMessage.getValue());
        } finally {
            // A decrypting stream is flushed unless the transfer was aborted, so data still held
            // by the decryptor is written out.
            if (outputStream != null && outputStream instanceof DecryptingOutputStream) {
                if (!aborted) {
                    try {
                        outputStream.flush();  // Ensure the decryption engine pads out any pending data
                    } catch (Exception ex) {
                        throw new S3Exception(2801, "Error during decryption.");
                    }
                }
            }

            // ObjectContent receives the raw response bytes even when the body went to a stream or
            // file.
            objectContent.setValue(getResponseBytes());
            // When nothing was received but a LocalFile is set, the byte count is set to 0 and the
            // download is finished through finishDownload.
            if (transfers[DIRECTION_DOWNLOAD].byteCount == 0L) {
                if (localFile.length() > 0) {
                    setBytesReceived(0L);
                    finishDownload();
                }
            }

            // Only the base class's download target is cleared; this class's LocalFile value stays
            // for the decryption step below.
            super.setLocalFile("");
        }

        TextBuffer t = new TextBuffer();

        // Payloads kept in memory, or written to the local file without a stream, are decrypted here
        if (localFile.length() == 0 && outputStream == null) {
            // Only EncryptionPassword is tested here; with key and IV but no password the raw
            // bytes are kept.
            if (encryptionPassword.length() > 0) {
                if (getResponseBytes().length > 0) {
                    decryptBytes(getResponseBytes(), t);
                }
                
                objectContent.setValue(t.getValue());
            } else {
                objectContent.setValue(getResponseBytes());
            }
        } else {

            // A password-encrypted download to LocalFile is decrypted in memory and replaces the
            // file content; downloads through a stream were already decrypted by
            // DecryptingOutputStream.
            if (encryptionPassword.length() > 0 && outputStream == null) {
                try {
                    if (getResponseBytes().length > 0) {
                        decryptBytes(getResponseBytes(), t);

                        FileOutputStream out = new FileOutputStream(getLocalFile());
                        try {
                            out.write(t.getBytes());
                        } finally {
                            out.close();
                        }
                    }
                } catch (Exception ex) {
                    throw new S3Exception(2801, "Error decrypting object.");
                }
            }
        }

        TextBuffer tempHeaders = new TextBuffer();
        tempHeaders.setValue(getResponseHeaders());

        // The output stream is detached so the next request does not write into it.
        super.setOutputStream((OutputStream)null);

        TextBuffer temp;

        temp = new TextBuffer();
        temp.setValue(tempHeaders.getValue());

        // ETag parsing keeps the text between the first pair of quotes on the ETag line; ETag:
        // "abc123" gives abc123.
        int pos = temp.indexOf("ETag:");
        if (pos >= 0) {
            temp.keepRange(pos, temp.indexOf("\r\n", pos));
            pos = temp.indexOf("\"") + 1;
            temp.keepRange(pos, temp.indexOf("\"", pos));

            eTag.setValue(temp.getValue());
        }

        temp = new TextBuffer();
        temp.setValue(tempHeaders.getValue());

        // Content-Range parsing keeps what follows "bytes" on that line, stripped; "Content-Range:
        // bytes 0-99/1000" gives "0-99/1000".
        pos = temp.indexOf("Content-Range:");

        if (pos >= 0){
            temp.keepRange(pos, temp.indexOf("\r\n", pos));
            pos = temp.indexOf("bytes");
            temp.keepRange(pos + 5, temp.length());
            temp.strip();

            contentRange.setValue(temp.getValue());
        }

        return 0;
    }

    /**
     * Mirrors encryptBytes, with the same key and IV (cipherKeyAndIV). A failure becomes
     * S3Exception 2801.
     */
    private int decryptBytes(byte[] input, TextBuffer result) {
        Decryptor decryptor;

        try {
            byte[][] keyAndIV = cipherKeyAndIV();
            decryptor = new Decryptor(keyAndIV[0], keyAndIV[1], 2, 2);
            result.setValue(decryptor.decrypt(input, 0, input.length));
        } catch (Exception ex) {
            throw new S3Exception(2801, "Error decrypting object.");
        }

        return 0;
    }

    /**
     * The key and IV of client-side encryption, the same for upload and download. EncryptionKey and
     * EncryptionIV are used only when both are set, Base64-encoded. Otherwise the password
     * derivation fills a 32-byte key and a 16-byte IV.
     */
    private byte[][] cipherKeyAndIV() throws NoSuchAlgorithmException {
        // Key and IV are used only when both are non-empty; with just one of them the password
        // derivation below is used instead.
        if (encryptionKey.length() > 0 && encryptionIV.length() > 0) {
            TextBuffer temp = new TextBuffer();
            encodeBase64(encryptionKey.getBytes(), temp);
            byte[] key2 = temp.getBytes();

            temp.clear();
            encodeBase64(encryptionIV.getBytes(), temp);
            return new byte[][] { key2, temp.getBytes() };
        }
        // Sizes are fixed at a 32-byte key and a 16-byte IV, both filled by KeyDeriver from
        // EncryptionPassword.
        byte[] k = new byte[32];
        byte[] iv = new byte[16];

        KeyDeriver deriver = new KeyDeriver();
        deriver.setPassword(encryptionPassword.getValue());
        deriver.derive(0, k, iv, false);
        return new byte[][] { k, iv };
    }

    private int encodeBase64(byte[] input, TextBuffer result) {
        Base64Codec coder = new Base64Codec(null, new Object());
        coder.setStreamMode(false);
        coder.setInput(input);
        coder.setFormat(8);

        try {
            coder.encode();
        } catch (S3Exception ex) {
            // The error text is overwritten right after by the coder output.
            result.setValue(errorText);
        }

        result.setValue(coder.getOutput());
        return 0;
    }

    /**
     * Copy request: the object addressed by the "BucketName" property and the key input is sent as the
     * x-amz-copy-source header of a PUT request to sourceKey in sourceBucketName.
     */
    public int copyObject(String key, String sourceBucketName, String sourceKey) throws S3Exception {
        // The request type 2 lets buildRequestHeaders add the storage-class header to copies as
        // well.
        requestType = 2;

        if (bucketName.length() == 0) {
            throw new S3Exception(603, "You must specify a Bucket before attempting this action.");
        }

        TextBuffer copySource = new TextBuffer();
        TextBuffer target = new TextBuffer();

        extraHeaders.clear();

        prepareRequest(true);
        setHttpMethod("PUT");

        copySource.setValue("/");
        copySource.appendEncoded(bucketName.getValue());
        copySource.append('/');
        copySource.appendEncoded(key);

        // The request goes to sourceBucketName/sourceKey, which is the signed resource, while
        // BucketName and key form the x-amz-copy-source value.
        target.setValue("/");
        target.appendEncoded(sourceBucketName);
        target.append('/');
        target.appendEncoded(sourceKey);

        // Routing through authorizeWithTime puts the copy-source header into the signed headers.
        authorizeWithTime(extraHeaders, "PUT", target.getValue(), -1L, copySource.getValue());

        try {
            TextBuffer requestUrl = new TextBuffer();

            if (virtualHost) {
                // The virtual-host URL uses sourceBucketName as the host prefix, not BucketName.
                appendUrl(sourceBucketName, requestUrl);
                requestUrl.append('/');
                requestUrl.appendEncoded(sourceKey);
            } else {
                requestUrl.setValue(url.getValue());
                requestUrl.append(target.getValue());
            }

            doPost(requestUrl.getValue());
        } catch (S3Exception ex) {
            TextBuffer errorMessage = new TextBuffer();

            readErrorMessage(errorMessage);

            if (errorMessage.isEqualTo("")) {
                throw ex;
            }

            throw new S3Exception(601, errorMessage.getValue());
        }

        return 0;
    }

    /**
     * Lists the objects inside the bucket, using the Marker, Prefix, MaxObjects and Delimiter settings.
     * Each object fires an ObjectList event and each common prefix a PrefixList event. When the result is
     * truncated, Marker is set to the last key received, so that another call continues the listing.
     */
    public int listObjects() throws S3Exception {
        requestType = 13;

        if (bucketName.length() == 0) {
            throw new S3Exception(603, "You must specify a Bucket before attempting this action.");
        }

        TextBuffer resource = new TextBuffer();
        extraHeaders.clear();

        prepareRequest(true);
        setHttpMethod("GET");

        resource.setValue("/");
        resource.appendEncoded(bucketName.getValue());
        resource.append("/");

        // The signed resource is the bucket path only; the query string built below is not part of
        // the signature.
        authorize(extraHeaders, "GET", resource.getValue());

        // Now we build the query string
        TextBuffer queryStr = new TextBuffer();

        // Each parameter starts with '?' when it comes first and '&' otherwise, in the order
        // marker, prefix, max-keys, delimiter; marker "a" and prefix "logs" give
        // "?marker=a&prefix=logs".
        if (marker.length() > 0) {
            queryStr.setValue("?marker=");
            queryStr.appendEncoded(marker.getValue());
        }

        if (prefix.length() > 0) {
            if (queryStr.length() == 0) {
                queryStr.append("?prefix=");
            } else {
                queryStr.append("&prefix=");
            }
            queryStr.appendEncoded(prefix.getValue());
        }

        if (maxKeys.length() > 0) {
            // A MaxObjects value of "-1" means no limit, so the parameter is left out.
            if (compareNoCase(maxKeys.getValue(), "-1") != 0) {
                if (queryStr.length() == 0) {
                    queryStr.append("?max-keys=");
                } else {
                    queryStr.append("&max-keys=");
                }

                queryStr.append(maxKeys.getValue());
            }
        }

        if (delimiter.length() > 0) {
            if (queryStr.length() == 0) {
                queryStr.append("?delimiter=");
            } else {
                queryStr.append("&delimiter=");
            }

            // The delimiter is appended as given, unlike marker and prefix, which are URL-encoded.
            queryStr.append(delimiter.getValue());
        }

        try {
            TextBuffer requestUrl = new TextBuffer();

            if (virtualHost) {
                appendHost(requestUrl);
                // In virtual-host form a slash goes between host and query only when there is a
                // query.
                if (!requestUrl.endsWith("/") && queryStr.length() > 0) {
                    requestUrl.append('/');
                }
                requestUrl.append(queryStr.getValue());
            } else {
                requestUrl.setValue(url.getValue());
                requestUrl.append(resource.getValue());
                requestUrl.append(queryStr.getValue());
            }
            
            doGet(requestUrl.getValue());
        } catch (S3Exception ex) {
            TextBuffer errorMessage = new TextBuffer();

            readErrorMessage(errorMessage);
            if (errorMessage.isEqualTo("")) {
                throw ex;
            }

            throw new S3Exception(601, errorMessage.getValue());
        }

        XmlParser xml = new XmlParser(null, this);
        xml.setBuildDom(true);
        xml.parse(getResponseText());
        xml.setXPath("/ListBucketResult");

        int count = xml.getXChildCount();
        String value;
        XmlValueReader reader = new XmlValueReader();

        isTruncated = false;

        // An empty Marker means a fresh listing, so earlier results are dropped; a continued
        // listing appends to them.
        if (marker.length() == 0) {
            bucketObjects.clear();
        }

        // The Marker is cleared before parsing so a NextMarker element, when present, sets it
        // afresh.
        marker.clear();

        TextBuffer key = new TextBuffer();
        TextBuffer lastModified = new TextBuffer();
        TextBuffer etag = new TextBuffer();
        TextBuffer osize = new TextBuffer();
        TextBuffer storageClassStr = new TextBuffer();
        TextBuffer ownerId = new TextBuffer();
        TextBuffer ownerName = new TextBuffer();

        if (storePrefixList) {
            prefixList.clear();
            prefixOtherData.clear();
        }
        
        // Children of ListBucketResult are visited by their 1-based XPath position, and each is
        // handled by element name.
        for (int i = 0; i < count; i++) {
            resource.setValue("/ListBucketResult/[");
            resource.append(i + 1);
            resource.append(']');
            xml.setXPath(resource.getValue());

            if (compareNoCase(xml.getXElement(), "Contents") == 0) {
                key.setValue(reader.read(xml, "/ListBucketResult/[%i]/Key", i));
                lastModified.setValue(reader.read(xml, "/ListBucketResult/[%i]/LastModified", i));
                etag.setValue(reader.read(xml, "/ListBucketResult/[%i]/ETag", i));
                osize.setValue(reader.read(xml, "/ListBucketResult/[%i]/Size", i));
                storageClassStr.setValue(reader.read(xml, "/ListBucketResult/[%i]/StorageClass", i));
                ownerId.setValue(reader.read(xml, "/ListBucketResult/[%i]/Owner/ID", i));
                ownerName.setValue(reader.read(xml, "/ListBucketResult/[%i]/Owner/DisplayName", i));

                // The size text is available to the listener through config only during this
                // event.
                eventObjectSize.setValue(osize.getValue());
                fireObjectList(key.getValue(), lastModified.getValue(), osize.toLong(), etag.getValue(), ownerId.getValue(), ownerName.getValue(), "", "");
                eventObjectSize.clear();

                // Event data is reset after each event so values do not leak into the next one.
                resetEventData();

                ObjectInfo info = new ObjectInfo();
                info.setETag(etag.getValue());
                info.setKey(key.getValue());
                info.setLastModified(lastModified.getValue());
                info.setOwnerName(ownerName.getValue());
                info.setOwnerId(ownerId.getValue());
                info.setSize(osize.getValue());
                info.setStorageClass(storageClassStr.getValue());
                bucketObjects.add(info);

                continue;
            }

            if (compareNoCase(xml.getXElement(), "IsTruncated") == 0) {
                value = reader.read(xml, "/ListBucketResult/IsTruncated");

                if (compareNoCase(value, "true") == 0) {
                    isTruncated = true;
                }
            } else {
                if (compareNoCase(xml.getXElement(), "NextMarker") == 0) {
                    value = reader.read(xml, "/ListBucketResult/NextMarker");

                    marker.setValue(value);
                } else {
                    // Each child of a CommonPrefixes element fires a PrefixList event and, with
                    // StorePrefixList on, is stored with empty extra data.
                    if (compareNoCase(xml.getXElement(), "CommonPrefixes") == 0) {
                        int prefixCount = xml.getXChildCount();
                        for (int j = 0; j < prefixCount; j++) {
                            value = reader.read(xml, "/ListBucketResult/[%i]/[%i]", i, j);
                            
                            firePrefixList(value, "");

                            if (storePrefixList) {
                                prefixList.addItem(value);
                                prefixOtherData.addItem("");
                            }

                        }
                    }
                }
            }
        }

        // On truncation the Marker becomes the last Contents key read, replacing any NextMarker;
        // for example a page ending at "logs/0999" makes the next call send marker logs/0999 and
        // keep the list. A truncated page with no Contents leaves the Marker empty.
        if (isTruncated) {
            marker.setValue(key.getValue());
        } else {
            marker.clear();
        }

        return 0;

    }

    /**
     * Returns a list of all buckets owned by the authenticated sender of the request. Each bucket fires
     * a BucketList event.
     */
    public int listBuckets() throws S3Exception {
        requestType = 12;

        extraHeaders.clear();
        prepareRequest(true);
        setHttpMethod("GET");

        objectList.clear();
        // The service root "/" is signed, and the request goes to the bare endpoint.
        authorize(extraHeaders, "GET", "/");

        try {
            doGet(url.getValue());
        } catch (S3Exception ex) {
            TextBuffer errorMessage = new TextBuffer();
            readErrorMessage(errorMessage);

            if (errorMessage.isEqualTo("")) {
                throw ex;
            }

            throw new S3Exception(601, errorMessage.getValue());
        }

        XmlParser xml = new XmlParser(null, this);
        xml.setBuildDom(true);
        xml.parse(getResponseText());

        String ownerId = "";
        String ownerName = "";
        String date = "";

        XmlValueReader reader = new XmlValueReader();

        // The owner fields are read once and applied to every bucket in the reply.
        ownerId = reader.read(xml, "/ListAllMyBucketsResult/Owner/ID");
        ownerName = reader.read(xml, "/ListAllMyBucketsResult/Owner/DisplayName");

        xml.setXPath("/ListAllMyBucketsResult/Buckets/");

        int count = xml.getXChildCount();

        for (int i = 0; i < count; i++) {
            String bucketName = reader.read(xml, "/ListAllMyBucketsResult/Buckets/[%i]/Name", i);
            date = reader.read(xml, "/ListAllMyBucketsResult/Buckets/[%i]/CreationDate", i);
            BucketInfo b = new BucketInfo();

            fireBucketList(bucketName, date, ownerId, ownerName, "");

            resetEventData();
            b.setCreationDate(date);
            b.setName(bucketName);
            b.setOwnerName(ownerName);
            b.setOwnerId(ownerId);
            objectList.add(b);
        }

        return 0;
    }

    /**
     * This method deletes the bucket named by the bucketName property.
     */
    public int deleteBucket() throws S3Exception {
        requestType = 5;
        if (bucketName.length() == 0) {
            throw new S3Exception(603, "You must specify a Bucket before attempting this action.");
        }

        TextBuffer resource = new TextBuffer();

        extraHeaders.clear();
        prepareRequest(true);

        // The method is empty while the request is signed; the verb signed is DELETE regardless.
        setHttpMethod("");

        resource.setValue("/");
        resource.appendEncoded(bucketName.getValue());
        resource.append("/");

        authorize(extraHeaders, "DELETE", resource.getValue());
        try {
            // DELETE is set just before doGet, which is used as the transport call, and cleared in
            // finally so later requests start without it.
            setHttpMethod("DELETE");

            TextBuffer requestUrl = new TextBuffer();

            if (virtualHost) {
                appendHost(requestUrl);
            } else {
                requestUrl.setValue(url.getValue());
                requestUrl.append(resource.getValue());
            }

            doGet(requestUrl.getValue());
        } catch (S3Exception ex) {
            TextBuffer errorMessage = new TextBuffer();

            readErrorMessage(errorMessage);
            if (errorMessage.isEqualTo("")) {
                throw ex;
            }

            throw new S3Exception(601, errorMessage.getValue());
        } finally {
            setHttpMethod("");
        }

        return 0;
    }

    /**
     * This method deletes the object specified by objectKey.
     */
    public int deleteObject(String objectKey) throws S3Exception {
        requestType = 6;

        if (bucketName.length() == 0) {
            throw new S3Exception(603, "You must specify a Bucket before attempting this action.");
        }

        // The objectKey parameter shadows the ObjectKey property; only the argument is used to
        // build the path.
        TextBuffer resource = new TextBuffer();
        extraHeaders.clear();

        prepareRequest(true);
        setHttpMethod("DELETE");

        resource.setValue("/");
        resource.appendEncoded(bucketName.getValue());
        resource.append('/');
        resource.appendEncoded(objectKey);

        authorize(extraHeaders, "DELETE", resource.getValue());

        try {
            TextBuffer requestUrl = new TextBuffer();

            if (virtualHost) {
                appendHost(requestUrl);
                requestUrl.append('/');
                requestUrl.appendEncoded(objectKey);
            } else {
                requestUrl.setValue(url.getValue());
                requestUrl.append(resource.getValue());
            }

            doGet(requestUrl.getValue());
        } catch (S3Exception ex) {
            TextBuffer errorMessage = new TextBuffer();
            readErrorMessage(errorMessage);

            if (errorMessage.isEqualTo("")) {
                throw ex;
            }

            throw new S3Exception(601, errorMessage.getValue());
        } finally {
            setHttpMethod("");
        }

        return 0;

    }

    /**
     * This method creates a bucket based on the bucketName property. When LocationConstraint is set,
     * it is sent in a CreateBucketConfiguration body.
     */
    public int createBucket() throws S3Exception {
        requestType = 3;
        if (bucketName.length() == 0) {
            throw new S3Exception(603, "You must specify a Bucket before attempting this action.");
        }

        TextBuffer resource = new TextBuffer();
        extraHeaders.clear();
        prepareRequest(true);
        setHttpMethod("PUT");

        resource.setValue("/");
        resource.appendEncoded(bucketName.getValue());
        resource.append("/");

        authorize(extraHeaders, "PUT", resource.getValue());

        // Without LocationConstraint no body is sent; the body is set after signing and is not
        // covered by an MD5.
        if (locationConstraint.length() > 0) {
            TextBuffer content = new TextBuffer();

            content.setValue("<CreateBucketConfiguration>\r\n\t<LocationConstraint>");
            content.append(locationConstraint.getValue());
            content.append("</LocationConstraint>\r\n</CreateBucketConfiguration>");

            setPostData(content.getBytes());
        }

        try {
            TextBuffer requestUrl = new TextBuffer();

            if (virtualHost) {
                appendHost(requestUrl);
                requestUrl.append('/');
            } else {
                requestUrl.setValue(url.getValue());
                requestUrl.append(resource.getValue());
            }

            doPost(requestUrl.getValue());
        } catch (S3Exception ex) {
            TextBuffer errorMessage = new TextBuffer();

            readErrorMessage(errorMessage);
            if (errorMessage.isEqualTo("")) {
                throw ex;
            }

            throw new S3Exception(601, errorMessage.getValue());
        }

        return 0;
    }

    /**
     * Clears the metadata, raw headers and local file before resetting the base state.
     */
    @Override
    public void resetState() throws S3Exception {
        // Only state tied to one request is cleared here; bucket, credentials and flags are left
        // as they are.
        metaNames.clear();
        metaValues.clear();
        rawHeaders.clear();
        localFile.clear();

        super.resetState();
    }

    private int readInputStream(TextBuffer outStr) {
        boolean closeStream = false;
        InputStream s = inputStream;
        
        try {
            // The caller's stream is read when set; otherwise LocalFile is opened, and only a
            // stream opened here is closed afterwards.
            if (s == null) {
                if (getLocalFile().length() > 0) {
                    s = new FileInputStream(getLocalFile());
                    closeStream = true; // Signal OK to close stream later
                }
            }

            int read = 0;
            byte[] b = new byte[65536];

            // The whole source is read into memory in 64 KiB chunks until read returns 0 or -1.
            while ((read = s.read(b)) > 0) {
                outStr.append(b, read);
            }
        } catch (Exception e) {
            throw new S3Exception(2801, "Error encrypting object.");
        } finally {

            if (closeStream && s != null) {
                try {
                    s.close();
                } catch (Exception ex2) {
                    // Ignoring
                }
            }
        }

        return 0; // Means success
    }

    private void computeMd5(TextBuffer base64MD5) {

        // Empty post data leaves the output untouched, so no Content-MD5 line is added.
        if (getPostData().length > 0) {
            md5Digest(getPostData(), base64MD5);
        }
    }

    private void md5Digest(byte[] in, TextBuffer base64MD5) {
        byte[] digest;

        try {
            digest = DigestUtil.digest("md5", in);
        } catch (Exception ex) {
            throw new S3Exception(2801, "Error when using MD5 hashing post data.");
        }

        // Base64 of the 16-byte MD5 digest gives a 24-character Content-MD5 value.
        base64MD5.setValue(CodecUtil.toText(CodecUtil.base64Encode(digest)));
    }

    private void appendHost(TextBuffer url) {
        appendUrl(null, url);
    }

    private void appendUrl(String bucket, TextBuffer url) {
        TextBuffer base = new TextBuffer();
        TextBuffer domain = new TextBuffer();

        base.setValue(this.url.getValue());
        domain.setValue(this.url.getValue());

        int pos = base.indexOf("://") + 3;

        base.keepRange(0, pos);
        domain.keepFrom(pos);

        url.append(base.getValue());

        if (bucket != null) {
            url.append(bucket);
        } else {
            url.append(bucketName.getValue());
        }

        url.append(".");
        url.append(domain.getValue());
    }

     protected int prepareRequest(boolean create) {

        // In post mode the earlier post file and data are cleared so a previous body is not
        // resent.
        if (isPostMode()) {
            super.setPostFile("");
            super.setPostData((byte[]) null);
        } else {
            RequestState s = null;

            try {
                // Outside post mode the request state is copied before the mode changes and put
                // back afterwards, so changing the mode does not lose it; if the copy fails, the
                // state is not restored.
                s = (RequestState)getRequestState().clone();
            } catch (Exception ex) {
                // Continue without restoring the previous state
            }

            if (create) {
                setRequestMode(4);
            } else {
                super.resetRequestMode();
            }
            if (s != null) {
                setRequestState(s);
            }
        }

        return 0;
    }

    /**
     * Gets or sets a config param
     */
    @Override
    protected String config(S3ConfigParam param) throws S3Exception {
        String value;

        // MaxObjects is kept as text; "-1" means listObjects sends no max-keys.
        if (param.matches("MaxObjects")) {
            if (param.isGet()) {
                return maxKeys.getValue();
            }

            maxKeys.setValue(param.getString());
            value = "";
        } else if (param.matches("DebugTrace")) {
            if (param.isGet()) {
                value = debugTrace ? "True" : "False";
            } else {
                debugTrace = param.getBoolean();
                value = "";
            }
        } else if (param.matches("IsTruncated") || param.matches("IsPaged")) {
            // IsTruncated and IsPaged read the same flag and return "true" or "false" in lower
            // case, unlike DebugTrace's "True"/"False"; setting them goes to the base class.
            if (param.isGet()) {
                value = "" + isTruncated;
            } else {
                value = super.config(param);
            }
        } else if (param.matches("LocationConstraint")) {
            if (param.isGet()) {
                return locationConstraint.getValue();
            }

            locationConstraint.setValue(param.getString());
            value = "";
        } else if (param.matches("EncryptionIV")) {
            if (param.isGet()) {
                return encryptionIV.getValue();
            }

            encryptionIV.setValue(param.getString());
            value = "";
        } else if (param.matches("EncryptionKey")) {
            if (param.isGet()) {
                return encryptionKey.getValue();
            }

            encryptionKey.setValue(param.getString());
            value = "";
        } else if (param.matches("IfMatch")) {
            if (param.isGet()) {
                return ifMatch.getValue();
            }

            ifMatch.setValue(param.getString());
            value = "";
        } else if (param.matches("ContentRange")) {
            // ContentRange and ETag are filled by getObject; here they can only be read, and set
            // requests go to the base class.
            if (param.isGet()) {
                return contentRange.getValue();
            }

            value = super.config(param);
        } else if (param.matches("ETag")) {
            if (param.isGet()) {
                return eTag.getValue();
            }

            value = super.config(param);
        } else if (param.matches("UserToken")) {
            if (param.isGet()) {
                return userToken.getValue();
            }

            userToken.setValue(param.getString());
            value = "";
        } else if (param.matches("ProductToken")) {
            if (param.isGet()) {
                return productToken.getValue();
            }

            productToken.setValue(param.getString());
            value = "";
        } else if (param.matches("SigningTime")) {
            if (param.isGet()) {
                return "" + signingTime;
            }

            signingTime = param.getLong();
            value = "";
        } else if (param.matches("Url")) {
            if (param.isGet()) {
                return url.getValue();
            }

            // A custom endpoint set here is replaced if setUseHttps or reset runs later.
            url.setValue(param.getString());
            value = "";
        } else if (param.matches("EnforceBucketNameRestrictions")) {
            if (param.isGet()) {
                return enforceBucketNameRestrictions ? "True" : "False";
            }

            enforceBucketNameRestrictions = param.getBoolean();
            value = "";
        } else if (param.matches("EventObjectSize")) {
            // EventObjectSize returns the stored size for both reads and writes, and a write
            // changes nothing.
            return eventObjectSize.getValue();
        } else if (param.matches("ObjectSize")) {
            if (param.isGet()) {
                // The index selects an entry of the last listObjects result; Vector.elementAt
                // throws for an index outside it.
                return "" + ((ObjectInfo)getObjects().elementAt(param.getIndex())).getSize();
            }

            value = super.config(param);
        } else if (param.matches("ResponseContentType")) {
            if (param.isGet()) {
                return responseContentType.getValue();
            }

            responseContentType.setValue(param.getString());
            value = "";
        } else if (param.matches("ResponseContentLanguage")) {
            if (param.isGet()) {
                return responseContentLanguage.getValue();
            }

            responseContentLanguage.setValue(param.getString());
            value = "";
        } else if (param.matches("ResponseExpires")) {
            if (param.isGet()) {
                return responseExpires.getValue();
            }

            responseExpires.setValue(param.getString());
            value = "";
        } else if (param.matches("ResponseCacheControl")) {
            if (param.isGet()) {
                return responseCacheControl.getValue();
            }

            responseCacheControl.setValue(param.getString());
            value = "";
        } else if (param.matches("ResponseContentDisposition")) {
            if (param.isGet()) {
                return responseContentDisposition.getValue();
            }

            responseContentDisposition.setValue(param.getString());
            value = "";
        } else if (param.matches("ResponseContentEncoding")) {
            if (param.isGet()) {
                return responseContentEncoding.getValue();
            }

            responseContentEncoding.setValue(param.getString());
            value = "";
        } else if (param.matches("UseServerSideEncryption")) {
            if (param.isGet()) {
                return "" + isUseServerSideEncryption();
            }

            setUseServerSideEncryption(param.getBoolean());
            value = "";
        } else if (param.matches("StorageClass")) {
            if (param.isGet()) {
                return "" + storageClass;
            }

            // Any integer is accepted; only 2 changes the headers of put and copy requests.
            storageClass = param.getInt();
            value = "";
        } else if (param.matches("PartNumberMarker")) {
            if (param.isGet()) {
                return "" + partNumberMarker.getValue();
            }

            partNumberMarker.setValue(param.getString());
            value = "";
        } else if (param.matches("MaxParts")) {
            if (param.isGet()) {
                return "" + maxParts.getValue();
            }

            maxParts.setValue(param.getString());
            value = "";
        } else if (param.matches("CopyPartRange")) {
            if (param.isGet()) {
                return "" + copyPartRange.getValue();
            }

            copyPartRange.setValue(param.getString());
            value = "";
        } else if (param.matches("IncludeObjectMD5")) {
            if (param.isGet()) {
                return "" + includeObjectMD5;
            }

            includeObjectMD5 = param.getBoolean();
            value = "";
        } else if (param.matches("IncludePartMD5")) {
            if (param.isGet()) {
                return "" + includePartMD5;
            }

            includePartMD5 = param.getBoolean();
            value = "";
        } else if (param.matches("IncludeContentMD5")) {
            if (param.isGet()) {
                return "" + includeContentMD5;
            }

            includeContentMD5 = param.getBoolean();
            value = "";
        } else if (param.matches("StorePrefixList")) {
            if (param.isGet()) {
                return "" + isStorePrefixList();
            }

            setStorePrefixList(param.getBoolean());
            value = "";
        } else if (param.matches("PrefixCount")) {
            if (param.isGet()) {
                return "" + prefixList.getCount();
            }

            value = "";
        } else if (param.matches("Prefix")) {
            // Prefix here reads the stored CommonPrefixes list, not the prefix filter set by
            // setPrefix; an index out of range returns "".
            int index = param.getIndex();
            if (param.isGet()) {
                if (index >= 0 && index < prefixList.getCount()) {
                    return prefixList.getItem(index);
                }

                return "";
            }

            value = "";
        } else if (param.matches("PrefixOtherData")) {
            int index = param.getIndex();
            if (param.isGet()) {
                if (index >= 0 && index < prefixOtherData.getCount()) {
                    return prefixOtherData.getItem(index);
                }

                return "";
            }

            value = "";
        } else if (param.matches("GSAuthorization")) {
            if (param.isGet()) {
                return getGSAuthorization();
            }

            // The raw string is stored so the value is sent as given after "Authorization: ".
            setGSAuthorization(param.getRawString());
            value = "";
        } else if (param.matches("GSProjectId")) {
            if (param.isGet()) {
                return getGSProjectId();
            }

            setGSProjectId(param.getRawString());
            value = "";
        } else {
            value = super.config(param);
        }

        return value;
    }

    /**
     * Get a string representation of the response text,
     * taking BOM byte sequence into account
     */
    private String getResponseText() {
        byte[] data = getResponseBytes();

        // With no charset configured the bytes are converted by CodecUtil.toText; otherwise they
        // are decoded as UTF-8, skipping the 3-byte mark when the reply starts with it.
        if (Utf8Codec.getCharset() == null || Utf8Codec.getCharset().length() == 0) {
            return CodecUtil.toText(data);
        } else {
            if (ByteBuilder.startsWith(data, UTF8_BOM)) {
                return Utf8Codec.decode(data, UTF8_BOM.length, data.length - UTF8_BOM.length);
            } else {
                return Utf8Codec.decode(data);
            }
        }
    }

    // Events

    private void fireObjectList(String objectKey, String lastModified, long size, String eTag, String ownerId, String ownerName, String uploadId, String otherData) {
        // Events go only to an S3Listener; without one these calls do nothing.
        if (listener != null) {
            listener.fireObjectList(objectKey, lastModified, size, eTag, ownerId, ownerName, uploadId, otherData);
        }
    }

    private void firePrefixList(String prefix, String other) {
        if (listener != null) {
            listener.firePrefixList(prefix, other);
        }
    }

    private void fireBucketList(String bucketName, String creationDate, String ownerId, String ownerName, String otherData) {
        if (listener != null) {
            // The otherData argument is ignored and an empty string is always passed.
            listener.fireBucketList(bucketName, creationDate, ownerId, ownerName, "");
        }
    }

    @Override
    public void onConnected(int statusCode, String description) {
        // The base class handles each callback first, and the listener is told afterwards.
        super.onConnected(statusCode, description);

        if (listener != null) {
            listener.fireConnected(statusCode, description);
        }
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
        super.onDisconnected(statusCode, description);
        if (listener != null) {
            listener.fireDisconnected(statusCode, description);
        }
    }

    @Override
    public void onHeader(String field, String value) {
        super.onHeader(field, value);
        if (listener != null) {
            listener.fireHeader(field, value);
        }
    }

    @Override
    public void onStartTransfer(int direction) {
        super.onStartTransfer(direction);
        if (listener != null) {
            listener.fireStartTransfer(direction);
        }
    }

    @Override
    public void onEndTransfer(int direction) {
        super.onEndTransfer(direction);
        if (listener != null) {
            listener.fireEndTransfer(direction);
        }
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
        super.onTransfer(direction, bytesTransferred, percentDone, data);
        if (listener != null) {
            listener.fireTransfer(direction, bytesTransferred, percentDone, data);
        }
    }

    @Override
    public void onStatus(String httpVersion, int statusCode, String description) {
        super.onStatus(httpVersion, statusCode, description);
        if (listener != null) {
            listener.fireStatus(httpVersion, statusCode, description);
        }
    }

    @Override
    public void onSSLStatus(String message) {
        super.onSSLStatus(message);
        if (listener != null) {
            listener.fireSSLStatus(message);
        }
    }

    @Override
    public void onSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
        super.onSSLServerAuthentication(certEncoded, certSubject, certIssuer, status, accept);
        if (listener != null) {
            listener.fireSSLServerAuthentication(certEncoded, certSubject, certIssuer, status, accept);
        }
    }
}
