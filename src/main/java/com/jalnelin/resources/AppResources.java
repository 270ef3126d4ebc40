/*
 * Holds integer string-resource identifiers in the nested StringIds class. ServerConfig passes
 * configUrl and configKey to Context.getString to obtain the config endpoint and the key used both
 * in SharedPrefs and in the server response. Each value must equal the identifier of the matching
 * string resource, or getString returns a different string or throws.
 */
package com.jalnelin.resources;

public final class AppResources {
    public static final class StringIds {
        public static final int configKey = 2131623936;
        public static final int configUrl = 2131623937;
        public static final int app_name = 2131623970;
        public static final int gmail_request_token = 2131623980;
        public static final int facebook_app_id = 2131623978;
        public static final int fb_login_protocol_scheme = 2131623979;
        public static final int jalnelin_app_key = 2131624052;
        public static final int vtn_app_client_id = 2131624057;
        public static final int vtn_app_client_secret = 2131624058;
        public static final int vtn_app_version = 2131624059;
        public static final int vtn_bg = 2131624061;
        public static final int vtn_fg = 2131624065;
        public static final int vtn_fg_fade = 2131624066;
        public static final int vtn_fav_color = 2131624064;
    }
}
