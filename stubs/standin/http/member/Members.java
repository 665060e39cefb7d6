package standin.http.member;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;

/**
 * Stand-in for the member sign-in service (logon.service.example, /product/QWMobile/login/): a
 * plain sign-in over the members of data/member/members.txt, kept in memory. It signs members in
 * and out, sends (records) activation mails and changes passwords, answering in the XML and text
 * that LoginDownloadTask, LogoutTask, AccountActivationDownloadTask and ChangePasswordTask parse.
 * Every member is answered as unpaid: access level 0, no futures, no ten-depth, no paid price
 * alerts; nothing here grants more.
 */
public final class Members {

    /** One member: passwords are kept as MD5 hex, which is what the app sends. */
    static final class Member {
        final String userId;
        final String memberId;
        volatile String passwordMd5;
        volatile String email;
        volatile boolean activated;

        Member(String userId, String passwordMd5, String memberId, String email, boolean activated) {
            this.userId = userId;
            this.passwordMd5 = passwordMd5;
            this.memberId = memberId;
            this.email = email;
            this.activated = activated;
        }
    }

    private final Map<String, Member> byUserId = new ConcurrentHashMap<>();
    private final Map<String, Member> byMemberId = new ConcurrentHashMap<>();
    /** Member id to the session id of its current sign-in. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The last member id given out. */
    private final AtomicLong lastMemberId = new AtomicLong();

    /** Reads "user id | password | member id | e-mail | activated" lines. */
    public Members(List<String> lines) {
        for (String line : lines) {
            String[] f = line.split("\\|", -1);
            Member m = new Member(f[0].trim(), md5(f[1].trim()), f[2].trim(), f[3].trim(), "1".equals(f[4].trim()));
            byUserId.put(m.userId.toLowerCase(Locale.ROOT), m);
            byMemberId.put(m.memberId, m);
            lastMemberId.set(Math.max(lastMemberId.get(), Long.parseLong(m.memberId)));
        }
    }

    /** The member with this member ID (user id), or null. */
    Member find(String userId) {
        return userId == null ? null : byUserId.get(userId.trim().toLowerCase(Locale.ROOT));
    }

    /** A new member who still has to activate by e-mail; null, or why it can't be made. */
    synchronized String register(String userId, String password, String email) {
        if (!userId.matches("[A-Za-z0-9_]{4,20}")) {
            return "A member ID has 4 to 20 letters or digits.";
        }
        if (password.length() < 4 || password.length() > 15) {
            return "A password has 4 to 15 characters.";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Please give a valid e-mail address.";
        }
        if (find(userId) != null) {
            return "This member ID is taken.";
        }
        Member m = new Member(userId, md5(password), String.valueOf(lastMemberId.incrementAndGet()), email, false);
        byUserId.put(userId.toLowerCase(Locale.ROOT), m);
        byMemberId.put(m.memberId, m);
        return null;
    }

    /** Deletes the member: its sign-in goes, and nothing of it is served any more. */
    void delete(String memberId) {
        Member m = byMemberId.remove(memberId);
        if (m != null) {
            byUserId.remove(m.userId.toLowerCase(Locale.ROOT));
            sessions.remove(memberId);
        }
    }

    /** Whether the member id belongs to a member. */
    public boolean exists(String memberId) {
        return memberId != null && byMemberId.containsKey(memberId);
    }

    /** Whether the member is signed in now. */
    public boolean isSignedIn(String memberId) {
        return memberId != null && sessions.containsKey(memberId);
    }

    /**
     * login.ashx?username=&password=(MD5): the member's entitlements, or Error_Code 1 (incomplete),
     * 2 (wrong member id or password) or 11 (not activated yet, with the e-mail to send the
     * activation to).
     */
    public Reply login(Call call) {
        String user = call.param("username");
        String password = call.param("password");
        if (isBlank(user) || isBlank(password)) {
            return error(1, null);
        }
        Member m = byUserId.get(user.trim().toLowerCase(Locale.ROOT));
        if (m == null || !m.passwordMd5.equalsIgnoreCase(password.trim())) {
            return error(2, null);
        }
        if (!m.activated) {
            return error(11, m.email);
        }
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        sessions.put(m.memberId, session);
        return Reply.xml("<Accounts><Account>"
                + "<MID>" + m.memberId + "</MID><PG>MW</PG><SID>" + session + "</SID>"
                + "<AL>0</AL><Future>0</Future><TenD>0</TenD><PriceAlert>0</PriceAlert><Portfolio>0</Portfolio>"
                + "<StrmUpdInt>15000</StrmUpdInt><LoginChkInt>600000</LoginChkInt>"
                + "<Email>" + escape(m.email) + "</Email><Message></Message>"
                + "</Account></Accounts>");
    }

    /** logout.ashx?MemberID=: ends the member's session; Error_Code 1 when it has none. */
    public Reply logout(Call call) {
        String memberId = call.param("MemberID");
        if (memberId == null || sessions.remove(memberId.trim()) == null) {
            return Reply.xml("<Result><Error_Code>1</Error_Code></Result>");
        }
        return Reply.xml("<Result><Status>OK</Status></Result>");
    }

    /**
     * requestactivation.ashx?username=&password=&email=&lang=: "1" once the activation mail is
     * sent (here: recorded, and the account counts as activated, as when its link is followed),
     * "-2" for an address no mail can go to, "-1" for a wrong member id or password.
     */
    public Reply requestActivation(Call call) {
        Member m = byUserId.get(call.param("username", "").trim().toLowerCase(Locale.ROOT));
        if (m == null || !m.passwordMd5.equalsIgnoreCase(call.param("password", "").trim())) {
            return Reply.text("-1");
        }
        String email = call.param("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.text("-2");
        }
        m.email = email;
        m.activated = true;
        return Reply.text("1");
    }

    /**
     * changepassword.ashx?username=&password=&npassword= (MD5s): Status_Code 100 when changed, 1
     * when incomplete, 2 for a wrong current password, 3 for an unknown member id.
     */
    public Reply changePassword(Call call) {
        String user = call.param("username");
        String password = call.param("password");
        String newPassword = call.param("npassword");
        int code;
        if (isBlank(user) || isBlank(password) || isBlank(newPassword)) {
            code = 1;
        } else {
            Member m = byUserId.get(user.trim().toLowerCase(Locale.ROOT));
            if (m == null) {
                code = 3;
            } else if (!m.passwordMd5.equalsIgnoreCase(password.trim())) {
                code = 2;
            } else {
                m.passwordMd5 = newPassword.trim().toLowerCase(Locale.ROOT);
                code = 100;
            }
        }
        return Reply.xml("<Result><Status_Code>" + code + "</Status_Code></Result>");
    }

    private static Reply error(int code, String email) {
        return Reply.xml("<Accounts><Account><Error_Code>" + code + "</Error_Code>"
                + (email == null ? "" : "<Email>" + escape(email) + "</Email>") + "</Account></Accounts>");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
