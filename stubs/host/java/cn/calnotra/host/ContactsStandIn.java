/* Stand-in for the device's contacts provider (authority com.android.contacts) and call log (authority
 * call_log), which Robolectric lacks: a minimal ContentProvider over two in-memory SQLite tables, the
 * contacts' data rows (names and phone numbers) and the call log, filled from contacts_seed.json beside
 * this class. Queries, inserts, updates and deletes take the caller's selection as given. The device's
 * own contacts app (ACTION_INSERT) is played by addContact. Registered by Host.startServers. */
package cn.calnotra.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowContentResolver;

public class ContactsStandIn extends ContentProvider {

    public static final String SEED = "/cn/calnotra/host/contacts_seed.json";

    /** The seed: contacts with their numbers, and the call log of the phone's own (GSM) calls. */
    public static class Seed {
        public List<SeedContact> contacts = new ArrayList<SeedContact>();
        public List<SeedCall> calls = new ArrayList<SeedCall>();
    }

    public static class SeedContact {
        public String family_name = "";
        public String given_name = "";
        public List<SeedNumber> numbers = new ArrayList<SeedNumber>();
    }

    public static class SeedNumber {
        public String number;
        /** Phone.TYPE: 1 home, 2 mobile, 3 work, 7 other. */
        public int type = Phone.TYPE_MOBILE;
    }

    public static class SeedCall {
        public String number;
        /** CallLog.Calls.TYPE: 1 incoming, 2 outgoing, 3 missed. */
        public int type = CallLog.Calls.OUTGOING_TYPE;
        public int minutes_ago;
        public int duration;
    }

    private static ContactsStandIn current;

    private SQLiteDatabase db;

    /** Registers a fresh provider with the seed for both authorities. */
    public static ContactsStandIn install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        ContactsStandIn provider = ContentProviderController.of(new ContactsStandIn()).create(info).get();
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
        provider.load(seed());
        current = provider;
        return provider;
    }

    /** The provider of the current run. */
    public static ContactsStandIn get() {
        return current;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, display_name TEXT, sort_key TEXT, photo_id INTEGER DEFAULT 0,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, date INTEGER,"
                + " duration INTEGER DEFAULT 0, name TEXT, raw_contact_id INTEGER)");
        return true;
    }

    private static Seed seed() {
        InputStream in = ContactsStandIn.class.getResourceAsStream(SEED);
        if (in == null) {
            return new Seed();
        }
        try {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void load(Seed seed) {
        for (SeedContact c : seed.contacts) {
            addContact(c.family_name, c.given_name, c.numbers);
        }
        long now = System.currentTimeMillis();
        for (SeedCall c : seed.calls) {
            addCall(c.number, c.type, now - c.minutes_ago * 60000L, c.duration);
        }
    }

    // ------------------------------------------------------------------ the device's own apps

    /** The contacts app saves a new contact: its name row and one row per number. Returns its contact id. */
    public synchronized long addContact(String familyName, String givenName, List<SeedNumber> numbers) {
        String display = (familyName == null ? "" : familyName) + (givenName == null ? "" : givenName);
        long contactId = nextContactId();
        ContentValues name = new ContentValues();
        name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        name.put("data1", display);
        name.put("data2", givenName);
        name.put("data3", familyName);
        insertData(contactId, display, name);
        for (SeedNumber n : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            phone.put("data1", n.number);
            phone.put("data2", String.valueOf(n.type));
            insertData(contactId, display, phone);
        }
        return contactId;
    }

    /** The phone app logs a call (CallLog.Calls.TYPE); the contact's name is cached as the dialer does. */
    public synchronized long addCall(String number, int type, long date, int duration) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", duration);
        Cursor c = db.rawQuery("SELECT display_name, raw_contact_id FROM data WHERE mimetype = ? AND data1 = ?",
                new String[] { Phone.CONTENT_ITEM_TYPE, number });
        if (c.moveToFirst()) {
            v.put("name", c.getString(0));
            v.put("raw_contact_id", c.getLong(1));
        }
        c.close();
        return db.insert("calls", null, v);
    }

    /** Rows of the call log, for tests: number per row, newest first. */
    public synchronized List<String> callLogNumbers() {
        List<String> out = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT number FROM calls ORDER BY date DESC", null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    private long nextContactId() {
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(contact_id), 0) + 1 FROM data", null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private long insertData(long contactId, String display, ContentValues v) {
        v.put("contact_id", contactId);
        v.put("raw_contact_id", contactId);
        v.put("display_name", display);
        v.put("sort_key", display);
        return db.insert("data", null, v);
    }

    // ------------------------------------------------------------------ ContentProvider

    /** The table and the condition that a URI names, or null for a URI this stand-in does not serve. */
    private static String[] target(Uri uri) {
        List<String> p = uri.getPathSegments();
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return p.size() >= 1 && "calls".equals(p.get(0)) ? new String[] { "calls", null } : null;
        }
        if (p.size() >= 1 && "data".equals(p.get(0))) {
            if (p.size() >= 2 && "phones".equals(p.get(1))) {
                return new String[] { "data", "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" };
            }
            return new String[] { "data", null };
        }
        return null;
    }

    private static String where(String fixed, String selection) {
        if (fixed == null) {
            return selection;
        }
        return selection == null || selection.trim().length() == 0 ? fixed : fixed + " AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] t = target(uri);
        if (t == null) {
            return null;
        }
        // The device's SQLite has the LOCALIZED collation; plain ordering stands in for it.
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        return db.query(t[0], projection, where(t[1], selection), selectionArgs, null, null, order);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        if (t == null) {
            return null;
        }
        if ("data".equals(t[0])) {
            ContentValues v = new ContentValues(values);
            if (!v.containsKey("contact_id") && v.containsKey("raw_contact_id")) {
                v.put("contact_id", v.getAsLong("raw_contact_id"));
            }
            Cursor c = db.rawQuery("SELECT display_name FROM data WHERE contact_id = ? LIMIT 1",
                    new String[] { String.valueOf(v.getAsLong("contact_id")) });
            if (c.moveToFirst()) {
                v.put("display_name", c.getString(0));
                v.put("sort_key", c.getString(0));
            }
            c.close();
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, v)));
        }
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(t[0], null, values)));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        return t == null ? 0 : db.update(t[0], values, where(t[1], selection), selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        return t == null ? 0 : db.delete(t[0], where(t[1], selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
