/* Host side of the stand-in for the app's HTTP back ends: the seed of the tables that only the HTTP
 * side keeps (administrators, test accounts, company details, Discover channels, notices, the conference
 * dial-in number), read with gson from host_seed.json beside this class; "{http}" in addresses is the
 * loopback HTTP server. */
package cn.calnotra.host;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostSeed {

    public static final String SEED = "/cn/calnotra/host/host_seed.json";

    /** User ids with administrator rights (judgeManager, EOS administration). */
    public List<Integer> managers = new ArrayList<Integer>();
    /** User ids handed out by testAccount. */
    public List<Integer> test_accounts = new ArrayList<Integer>();
    /** Company attributes beside the IM seed's id and name (domain, short_name, email, link_man, tel_no, ...). */
    public Map<String, String> company_info = new LinkedHashMap<String, String>();
    public List<SeedChannel> channels = new ArrayList<SeedChannel>();
    public List<SeedNotice> notices = new ArrayList<SeedNotice>();
    /** The conference server's own dial-in number (accessNumber of a conference scheduled without one). */
    public String access_number = "";

    public static class SeedChannel {
        public String name;
        public String image_url = "";
        /** The channel's page (HTML), served at {http}/channel/<recId>. */
        public String page = "";
    }

    public static class SeedNotice {
        public int sender;
        public String title;
        /** The notice body (the app shows it as htmlUrl). */
        public String content;
        public List<Integer> receivers = new ArrayList<Integer>();
    }

    public static HostSeed load() {
        InputStream in = HostSeed.class.getResourceAsStream(SEED);
        if (in == null) {
            return new HostSeed();
        }
        try {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), HostSeed.class);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
