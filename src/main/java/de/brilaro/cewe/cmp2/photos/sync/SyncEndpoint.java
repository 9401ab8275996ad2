/*
 * Asks the service which photos match a set of attribute values, such as hashes, sizes or
 * filenames. It is a GET with the attribute type, the comma-joined values and a fixed field list
 * as query parameters. The reply is parsed into CMPPhoto objects by CMPPhoto.listFactory().
 * Attribute maps the three supported types to the strings the service expects.
 */
package de.brilaro.cewe.cmp2.photos.sync;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.core.text.UtilText;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class SyncEndpoint  extends APIEndpoint {

    public SyncEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... uri) {
        super(api, parent, uri);
    }

    public enum Attribute {
        Md5Hash("md5hash"), Filesize("filesize"), Filename("filename");

        @Nonnull
        private String value;

        Attribute(@Nonnull String value) {
            this.value = value;
        }

        @Nonnull
        public String getValue() {
            return value;
        }

        /**
         * Matching is case-insensitive and ignores surrounding spaces: " MD5Hash " becomes
         * "md5hash", which yields Md5Hash. Null or unmatched input returns null.
         */
        public static Attribute fromString(String string){
            if (string == null){
                return null;
            }
            for(Attribute attr: Attribute.values()) {
                if (attr.value.equals(string.trim().toLowerCase())){
                    return attr;
                }
            }
            return null;
        }
    }


    /**
     * Every value is sent in one request, so a long list makes the query string longer.
     */
    public Result<List<CMPPhoto>, Err> get(@Nonnull Attribute type, List<String> attributeValues) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        urlBuilder.addQuery("type", type.getValue());
        urlBuilder.addQuery("photoAttributes",UtilText.join(attributeValues,","));
        // The requested fields are the same whatever the type, so the returned photos carry hash
        // and size for comparison.
        urlBuilder.addQuery("fields","md5hash,filesize");

        Result<HTTPRequestBuilder, Err> requestResult = api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestResult.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(urlBuilder);

        return api.getResponseObject(requestBuilder.prepare(), CMPPhoto.listFactory());
    }
}
