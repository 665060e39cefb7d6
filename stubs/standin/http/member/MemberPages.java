package standin.http.member;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.LongSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;

/**
 * Stand-in for the member web pages the settings, sign-in and My pages open in their web views:
 * about us, contact us, the privacy policy and the promotion landing (text from
 * data/member/pages.txt), the forgotten ID or password form (checks the member ID and e-mail
 * against {@link Members}), registration (makes a member who still has to activate) and account
 * deletion. The deletion page takes the app's token (AES of the member id and the server time, as
 * SettingFragment builds it), accepts it for ten minutes of this server's clock, deletes the member
 * on confirmation and then sends the app its mwinner: link to sign out.
 */
public final class MemberPages {

    /** The key SettingFragment encrypts the member id with for the deletion page. */
    private static final byte[] TOKEN_KEY = "REPLACE_WITH_32_BYTE_AES_KEY_000".getBytes(StandardCharsets.UTF_8);
    private static final long TOKEN_LIFE_MILLIS = 10 * 60 * 1000L;

    private final Members members;
    private final LongSupplier clock;
    /** Page name to its title and paragraphs. */
    private final Map<String, String[]> texts = new HashMap<>();

    public MemberPages(Members members, LongSupplier clock, List<String> lines) {
        this.members = members;
        this.clock = clock;
        for (String line : lines) {
            String[] f = line.split("\\|");
            texts.put(f[0].trim(), java.util.Arrays.copyOfRange(f, 1, f.length));
        }
    }

    /** The names of the pages of data/member/pages.txt. */
    public Iterable<String> textPages() {
        return texts.keySet();
    }

    /** A page of data/member/pages.txt, by the last segment of the path. */
    public Reply text(Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        String[] page = texts.get(name);
        StringBuilder body = new StringBuilder();
        for (int i = 1; i < page.length; i++) {
            body.append("<p>").append(page[i].trim()).append("</p>");
        }
        if ("privacypolicy.aspx".equals(name)) {
            body.append("<p><a href=\"mwinner://settings?target=consent\">Review your consent</a></p>");
        }
        return page(page[0].trim(), body.toString());
    }

    /** forgetpassword3.aspx: the form, or with userid and email the answer to it. */
    public Reply forgotPassword(Call call) {
        String user = call.param("userid");
        String email = call.param("email");
        if (user == null || email == null) {
            return page("Forgot member ID or password", form(call.path, "Send",
                    "<input name=\"action\" type=\"hidden\" value=\"password\"/>"
                            + field("userid", "Member ID", "text") + field("email", "E-mail", "email")));
        }
        Members.Member m = members.find(user);
        boolean known = m != null && m.email.equalsIgnoreCase(email.trim());
        return page("Forgot member ID or password", known
                ? "<p>A link to set a new password was sent to " + escape(m.email) + ".</p>"
                : "<p>The member ID and e-mail do not belong together.</p>");
    }

    /** mwregistration.aspx: the form, or with its fields the new member (activated by e-mail later). */
    public Reply register(Call call) {
        String user = call.param("userid");
        String password = call.param("password");
        String email = call.param("email");
        if (user == null || password == null || email == null) {
            return page("Free registration", form(call.path, "Register", field("userid", "Member ID", "text")
                    + field("password", "Password", "password") + field("email", "E-mail", "email")));
        }
        String error = members.register(user.trim(), password, email.trim());
        return page("Free registration", error == null
                ? "<p>Welcome, " + escape(user.trim()) + ". Sign in to activate your account.</p>"
                : "<p>" + escape(error) + "</p>");
    }

    /** AccountDeletion.aspx?token=: the confirmation, and with confirm=1 the deletion. */
    public Reply deleteAccount(Call call) throws IOException {
        String memberId = memberOf(call.param("token", ""));
        if (memberId == null || !members.exists(memberId)) {
            return page("Delete account", "<p>This link has expired. Please open it again from the app.</p>"
                    + "<p><a href=\"mwinner://settings?target=dismiss\">Back</a></p>");
        }
        if (!"1".equals(call.param("confirm"))) {
            return page("Delete account", "<p>Deleting your account removes your sign-in and your cloud backups.</p>"
                    + "<form method=\"post\" action=\"" + call.path + "\" onsubmit=\"return confirm('Delete your account?')\">"
                    + "<input name=\"token\" type=\"hidden\" value=\"" + escape(call.param("token")) + "\"/>"
                    + "<input name=\"confirm\" type=\"hidden\" value=\"1\"/><button type=\"submit\">Delete my account</button></form>"
                    + "<p><a href=\"mwinner://settings?target=dismiss\">Keep my account</a></p>");
        }
        members.delete(memberId);
        return page("Delete account", "<p>Your account is deleted.</p>"
                + "<script>location.href='mwinner://settings?target=logout';</script>"
                + "<p><a id=\"logout\" href=\"mwinner://settings?target=logout\">Continue</a></p>");
    }

    /** The member id in a deletion token, or null when it does not decrypt or is too old. */
    String memberOf(String token) {
        try {
            byte[] data = new byte[token.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(token.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TOKEN_KEY, "AES"));
            String plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
            long made = format.parse(plain.substring(plain.length() - 14)).getTime();
            return Math.abs(clock.getAsLong() - made) <= TOKEN_LIFE_MILLIS ? plain.substring(0, plain.length() - 14) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String form(String action, String button, String fields) {
        return "<form method=\"get\" action=\"" + action + "\">" + fields + "<button type=\"submit\">" + button + "</button></form>";
    }

    private static String field(String name, String label, String type) {
        return "<p><label>" + label + "<br/><input name=\"" + name + "\" type=\"" + type + "\"/></label></p>";
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
