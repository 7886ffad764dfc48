/* Host side of the stand-in for the IM client library aot_im: the seed of the in-memory IM and login
 * server (ImServer), read with gson from im_seed.json beside this class (stubs/host/resources). */
package cn.calnotra.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImSeed {

    /** Port of the login server "address": the app's lgs_addr must be 127.0.0.1:<lgs_port> or localhost:<lgs_port>. */
    public int lgs_port;
    public Company company;
    public List<Dept> departments = new ArrayList<Dept>();
    public List<User> users = new ArrayList<User>();
    public List<FriendGroup> friend_groups = new ArrayList<FriendGroup>();
    public List<Tribe> tribes = new ArrayList<Tribe>();
    /** Server config read by IMDReadServerConfigString; "{http}" is replaced by the loopback HTTP server's base URL. */
    public Map<String, String> config = new LinkedHashMap<String, String>();

    public static class Company {
        public int id;
        public String name;
        public int ent_server_id;
        public int org_version;
        /** Org-tree address sent in the user data (r_type 2, down_org_url); "{http}" as in config. */
        public String org_url;
    }

    public static class Dept {
        public int id;
        public int parent;
        public String name;
    }

    public static class User {
        public int user_id;
        public int nbr;
        public String nick;
        /** Login name; users without login and password have no account. */
        public String login;
        public String password;
        public int dept;
        public int sex;
        public String mobile = "";
        public String email = "";
        public String headship = "";
        public String sign = "";
        public String birthday = "";
        public String home_phone = "";
        public String office_phone = "";
        public String face = "";
        public String pic_url = "";
        /** The administrator's policy rows for this user (user data r_type 3): code TataCreateGroup,
         * UaceSendDepartmentMessage or UaceViewDepartment, with its obj. */
        public List<Policy> policies = new ArrayList<Policy>();
    }

    public static class Policy {
        public String code;
        public String obj = "";
    }

    public static class FriendGroup {
        public int owner;
        public int id;
        public String name;
        public List<Integer> members = new ArrayList<Integer>();
    }

    public static class Tribe {
        public int id;
        /** 0 group, 1 discussion. */
        public int type;
        public String name;
        public int server_id;
        public int creator;
        public int pic;
        public int auth_flag;
        public String broadcast = "";
        public String synopsis = "";
        public List<Member> members = new ArrayList<Member>();
    }

    public static class Member {
        public int user;
        public int power;
    }
}
