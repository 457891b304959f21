package com.quavitor.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (not reachable here): a small HTTP server on 127.0.0.1
 * that serves the calls the app makes (API.md), in the shapes the app parses, from in-memory
 * state: accounts, OAuth tokens, profiles, settings, children, follows, teams, uploaded workouts
 * and the feed messages made from them. Reference data (drills, workouts, positions, gear types,
 * shot locations, shot profiles) is read from reference-data.json beside this source root.
 * <p>
 * The v2 tree answers in the envelope {"status","code","data","message"}; OAuth answers are raw,
 * and an unknown, missing or expired access token gets 401 {"error":"invalid_token"} (never a
 * WWW-Authenticate header). Route paths are the R.string.request_* templates of API.md §6 with
 * "v2/" in front, so strings.xml and this table stay one table.
 */
public class BackendServer {

    private static final String DATA_PROPERTY = "quavitor.backend.data";
    private static final String DATA_FILE = "stubs/backend/reference-data.json";
    private static final long DEFAULT_TOKEN_LIFETIME = 3600_000L;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final List<Route> routes = new ArrayList<>();
    private final JsonObject reference;
    private final Map<String, JsonObject> drills = new LinkedHashMap<>();
    private final Map<Long, JsonObject> workoutDefinitions = new LinkedHashMap<>();
    private final Map<Integer, Integer> locationPoints = new HashMap<>();

    // ---- state ----
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, Long> facebookUsers = new HashMap<>();
    private final Map<String, String[]> facebookProfiles = new HashMap<>();
    private final Map<String, Image> images = new HashMap<>();
    private final Map<Long, Team> teams = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Message> alerts = new ArrayList<>();
    private final List<String[]> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long accessTokenLifetime = DEFAULT_TOKEN_LIFETIME;
    private long sequence = 1000;

    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        reference = loadReferenceData();
        for (JsonElement e : reference.getAsJsonArray("drills")) {
            drills.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : reference.getAsJsonArray("workouts")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            JsonArray detail = new JsonArray();
            for (JsonElement id : w.remove("drills").getAsJsonArray()) {
                detail.add(drills.get(id.getAsString()));
            }
            w.addProperty("drillCount", detail.size());
            w.add("drillDefinitionDetail", detail);
            workoutDefinitions.put(w.get("id").getAsLong(), w);
        }
        for (JsonElement e : reference.getAsJsonArray("shotLocations")) {
            JsonObject l = e.getAsJsonObject();
            locationPoints.put(l.get("location").getAsInt(), l.get("points").getAsInt());
        }
        routes();
    }

    /**
     * The route table: method, path template (API.md §6, "%1$s" = a path segment, "%1$d" = a
     * number; a "?query" part is left to the handler), whether an access token is required, and the
     * handler. First match wins.
     */
    private void routes() {
        // auth
        route("POST", "v2/oauth/token", false, this::token);
        route("POST", "v2/oauth/facebook/player/", false, this::facebookToken);
        // registration and credentials
        route("POST", "v2/userService/register/", false, this::signUp);
        route("POST", "v2/userService/parent/register/child/", true, this::signUpChild);
        route("PUT", "v2/userService/%1$s/finalizeregistration/", true, this::finalizeRegistration);
        route("POST", "v2/userService/forgotusername/", false, this::forgotUserName);
        route("POST", "v2/userService/forgotpassword/%1$s/", false, this::forgotPassword);
        route("POST", "v2/userService/resetpassword/", false, this::resetPassword);
        // user, profile, settings, children, images, follows
        route("GET", "v2/userService/user/me/", true, c -> userJson(c.user));
        route("POST", "v2/userService/profileImage/%1$s/", true, this::uploadProfileImage);
        route("GET", "v2/imageservice/%1$s/", false, this::image);
        route("GET", "v2/userService/parent/children/", true, this::children);
        route("GET", "v2/userService/following/%1$d/%2$d/", true, this::following);
        route("GET", "v2/userService/%1$s/settings/", true, c -> settingsJson(managed(c, c.arg(0))));
        route("GET", "v2/playerProfile/%1$s/", true, this::playerProfile);
        // reference data
        route("GET", "v2/dictionary/positions/", true, c -> reference.get("positions"));
        route("GET", "v2/dictionary/gear/ball/", true, c -> reference.getAsJsonObject("gearTypes").get("ball"));
        route("GET", "v2/dictionary/gear/shoes/", true, c -> reference.getAsJsonObject("gearTypes").get("shoes"));
        route("GET", "v2/dictionary/manualWorkoutLocations/", true, this::manualWorkoutLocations);
        route("GET", "v2/dictionary/shotProfiles/", true, c -> reference.get("shotProfiles"));
        // teams
        route("GET", "v2/team/player/managed/%1$s/", true, this::managedTeams);
        route("GET", "v2/team/public/%1$s/", true, this::publicTeam);
        // drill and workout catalogue
        route("GET", "v2/drill/options/detail/since/%1$d/", true, c -> since(drills.values(), c.num(0)));
        route("GET", "v2/workout/options/detail/since/%1$d/", true, c -> since(workoutDefinitions.values(), c.num(0)));
        route("GET", "v2/drill/options/detail/%1$s/", true, c -> since(drills.values(), Long.MIN_VALUE));
        route("GET", "v2/workout/options/detail/%1$s/", true, c -> since(workoutDefinitions.values(), Long.MIN_VALUE));
        route("GET", "v2/drill/definition/%1$s/", true, c -> found(drills.get(c.arg(0))));
        route("GET", "v2/workout/definition/%1$d/", true, c -> found(workoutDefinitions.get(c.num(0))));
        // uploaded workouts and history
        route("POST", "v2/workout/%1$s/complete/", true, c -> completeWorkout(c, false));
        route("POST", "v2/shootaround/%1$s/complete/", true, c -> completeWorkout(c, true));
        route("GET", "v2/workout/assigned/", true, this::assigned);
        route("GET", "v2/workout/details/%1$s/", true, this::workoutDetails);
        route("GET", "v2/workout/history/all/%1$s/%2$d/%3$d/", true, this::workoutHistoryAll);
        route("GET", "v2/workout/history/%1$s/%2$d/%3$d/", true, this::userHistory);
        // statistics
        for (String period : new String[]{"day", "week", "month", "year"}) {
            route("GET", "v2/statistics/%1$s/" + period + "/%2$s/", true, c -> statistic(c, period));
        }
        route("GET", "v2/statistics/%1$s/career/", true, c -> statistic(c, "career"));
        // home court feed and alerts
        route("GET", "v2/homecourtService/player/status/%1$d/", true, c -> feed(c, null, 0, Long.MAX_VALUE, (int) c.num(0)));
        route("GET", "v2/homecourtService/player/status/new/topItem/%1$d/", true, c -> newFeed(c, null, c.num(0)));
        route("GET", "v2/homecourtService/player/status/next/%1$d/%2$d/topItem/%3$d/", true,
                c -> feed(c, null, (int) c.num(1), c.num(2), (int) c.num(0)));
        route("GET", "v2/homecourtService/player/history/%1$d/user/%2$d/", true,
                c -> feed(c, c.num(1), 0, Long.MAX_VALUE, (int) c.num(0)));
        route("GET", "v2/homecourtService/player/history/new/topItem/%1$d/user/%2$d/", true,
                c -> newFeed(c, c.num(1), c.num(0)));
        route("GET", "v2/homecourtService/player/history/next/%1$d/%2$d/topItem/%3$d/user/%4$d/", true,
                c -> feed(c, c.num(3), (int) c.num(1), c.num(2), (int) c.num(0)));
        route("GET", "v2/homecourtService/player/alerts/", true, c -> alerts(c, Long.MIN_VALUE));
        route("GET", "v2/homecourtService/player/alerts/new/topItem/%1$d/", true, c -> alerts(c, c.num(0)));
        // social: follows, user search, other players, profile and settings edits, password, alerts' answers, likes
        route("PUT", "v2/userService/follow/%1$d/", true, this::follow);
        route("DELETE", "v2/userService/follow/%1$d/", true, this::unfollow);
        route("GET", "v2/userService/search/%2$d/%3$d/", true, this::searchUsers);
        route("GET", "v2/playerProfile/user/%1$d/overview/", true, this::otherPlayerOverview);
        route("PUT", "v2/playerProfile/%1$s/", true, this::updatePlayerProfile);
        route("PUT", "v2/userService/%1$s/settings/", true, this::updateSettings);
        route("PUT", "v2/userService/%1$s/password/", true, this::changePassword);
        route("PUT", "v2/homecourtService/player/alerts/%1$s/accept/", true, c -> answerAlert(c, true));
        route("PUT", "v2/homecourtService/player/alerts/%1$s/deny/", true, c -> answerAlert(c, false));
        route("GET", "v2/homecourtService/player/status/%1$s/likes/", true, this::likers);
        // team API (not enveloped)
        route("GET", "team/v1/api/stats/games/range/score", true, this::teamScores);
        route("GET", "team/v1/api/stats/practices/range/score", true, this::teamScores);
    }

    // ---------------------------------------------------------------- lifecycle and test hooks

    /**
     * Starts on a free port of 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:PORT/",
     * the value for the app's "quavitor.server" system property.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        return getBaseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Registers a player as the sign-up form would (an adult, not new); returns the account id.
     */
    public synchronized long addPlayer(String userName, String password, String firstName, String lastName, String email) {
        Account a = newAccount(userName, password);
        a.firstName = firstName;
        a.lastName = lastName;
        a.email = email;
        a.isNewUser = false;
        return a.id;
    }

    /**
     * The code "mailed" by the last forgot-password request for this user, or null.
     */
    public synchronized String getResetCode(String userName) {
        Account a = byName(userName);
        return a != null ? a.resetCode : null;
    }

    /**
     * Texts of the mails "sent" to this address, oldest first.
     */
    public synchronized List<String> getMails(String address) {
        List<String> result = new ArrayList<>();
        for (String[] mail : mails) {
            if (mail[0].equalsIgnoreCase(address)) {
                result.add(mail[1]);
            }
        }
        return result;
    }

    /**
     * Lifetime of access tokens issued from now on.
     */
    public synchronized void setAccessTokenLifetimeMillis(long millis) {
        accessTokenLifetime = millis;
    }

    /**
     * Makes every access token issued so far expired: the next call with one gets 401
     * invalid_token, and the app refreshes its token.
     */
    public synchronized void expireAccessTokens() {
        for (Token t : accessTokens.values()) {
            t.expiresAt = 0;
        }
    }

    /**
     * Makes every refresh token issued so far expired: a refresh_token grant with one gets 400
     * invalid_grant, and the user has to sign in again.
     */
    public synchronized void expireRefreshTokens() {
        refreshTokens.clear();
    }

    /**
     * What the Facebook Graph would tell about the owner of this token, used when the token
     * creates its account. Without it an account gets a generated user name and no names.
     */
    public synchronized void setFacebookProfile(String facebookToken, String firstName, String lastName, String email) {
        facebookProfiles.put(facebookToken, new String[]{firstName, lastName, email});
    }

    /**
     * Creates a team (which the coaches' side would do) with these players; returns its id.
     */
    public synchronized long createTeam(String teamName, String... playerUserNames) {
        Team team = new Team();
        team.id = ++sequence;
        team.name = teamName;
        team.tsCreated = System.currentTimeMillis();
        for (String name : playerUserNames) {
            team.players.add(byName(name).id);
        }
        teams.put(team.id, team);
        return team.id;
    }

    /**
     * Assigns a workout (drill id null) or a drill (workout id 0) to a team, as its coach would;
     * returns the schedule id.
     */
    public synchronized String assignToTeam(long teamId, long workoutDefinitionId, String drillDefinitionId, long dateToComplete) {
        Team team = teams.get(teamId);
        JsonObject definition = drillDefinitionId != null ? drills.get(drillDefinitionId) : workoutDefinitions.get(workoutDefinitionId);
        String scheduleId = "s" + (++sequence);
        team.assignments.add(obj("scheduleId", scheduleId, "teamId", team.id, "teamName", team.name,
                "name", definition.get("name"), "description", definition.get("description"), "imagePath", null,
                "workoutDefinitionId", workoutDefinitionId, "drillDefinitionId", drillDefinitionId,
                "dateToComplete", dateToComplete, "virtualCampId", 0));
        return scheduleId;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new BackendServer().start());
    }

    // ---------------------------------------------------------------- auth

    private Object token(Call c) throws Fail {
        Map<String, String> form = c.form();
        String grant = form.get("grant_type");
        if ("password".equals(grant)) {
            Account a = byName(form.get("username"));
            if (a == null || a.password == null || !a.password.equals(form.get("password"))) {
                return oauthError(400, "invalid_grant", "Bad credentials");
            }
            return raw(200, issueTokens(a));
        }
        if ("refresh_token".equals(grant)) {
            Long userId = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (userId == null || !accounts.containsKey(userId)) {
                return oauthError(400, "invalid_grant", "Invalid refresh token");
            }
            return raw(200, issueTokens(accounts.get(userId)));
        }
        return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    private Object facebookToken(Call c) throws Fail {
        String fbToken = c.header("facebook-token");
        if (fbToken == null || fbToken.isEmpty()) {
            return oauthError(400, "invalid_grant", "Missing Facebook token");
        }
        Long userId = facebookUsers.get(fbToken);
        if (userId == null) {
            String[] profile = facebookProfiles.getOrDefault(fbToken, new String[3]);
            Account a = newAccount(freeUserName(profile[0], profile[1]), null);
            a.firstName = profile[0];
            a.lastName = profile[1];
            a.email = profile[2];
            userId = a.id;
            facebookUsers.put(fbToken, userId);
        }
        return raw(200, issueTokens(accounts.get(userId)));
    }

    private JsonObject issueTokens(Account a) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        Token t = new Token();
        t.userId = a.id;
        t.expiresAt = System.currentTimeMillis() + accessTokenLifetime;
        accessTokens.put(access, t);
        refreshTokens.put(refresh, a.id);
        return obj("access_token", access, "token_type", "bearer", "refresh_token", refresh,
                "expires_in", accessTokenLifetime / 1000, "scope", "read write");
    }

    private Account authorized(String header) {
        if (header == null || !header.toLowerCase().startsWith("bearer ")) {
            return null;
        }
        Token t = accessTokens.get(header.substring(7).trim());
        return t != null && t.expiresAt > System.currentTimeMillis() ? accounts.get(t.userId) : null;
    }

    // ---------------------------------------------------------------- registration

    private Object signUp(Call c) throws Fail {
        Account a = register(c.json().getAsJsonObject(), 0);
        return userJson(a);
    }

    private Object signUpChild(Call c) throws Fail {
        Account child = register(c.json().getAsJsonObject(), c.user.id);
        return obj("user", userJson(child), "userSettings", settingsJson(child));
    }

    private Account register(JsonObject body, long parentId) throws Fail {
        String userName = str(body, "userName");
        String password = str(body, "password");
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            throw new Fail(400, "User name and password are required");
        }
        if (byName(userName) != null) {
            throw new Fail(400, "User name " + userName + " is already taken");
        }
        Account a = newAccount(userName, password);
        a.email = str(body, "email");
        a.firstName = str(body, "firstName");
        a.lastName = str(body, "lastName");
        a.phone = str(body, "phone");
        a.gender = str(body, "gender");
        a.zipCode = str(body, "zipCode");
        a.dob = num(body, "dob");
        a.parentUserId = parentId;
        return a;
    }

    /**
     * Ends a new user's registration: the user is no longer new and gets a welcome message.
     */
    private Object finalizeRegistration(Call c) throws Fail {
        Account a = managed(c, c.arg(0));
        if (a.isNewUser) {
            a.isNewUser = false;
            Message m = message(a, "USER_ACTIVITY", "Welcome to QuaviTor, " + displayName(a)
                    + "! Pick a workout on the Shoot tab to get started.");
            m.personal = true;
        }
        return userJson(a);
    }

    private Object forgotUserName(Call c) throws Fail {
        String email = str(c.json().getAsJsonObject(), "email");
        List<String> names = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                names.add(a.userName);
            }
        }
        if (names.isEmpty()) {
            throw new Fail(404, "No account uses this email");
        }
        mails.add(new String[]{email, "Your QuaviTor user name: " + String.join(", ", names)});
        return new JsonPrimitive(true);
    }

    private Object forgotPassword(Call c) throws Fail {
        Account a = byName(c.arg(0));
        if (a == null) {
            throw new Fail(404, "User " + c.arg(0) + " not found");
        }
        a.resetCode = String.format("%06d", random.nextInt(1_000_000));
        if (a.email != null) {
            mails.add(new String[]{a.email, "Your QuaviTor password reset code: " + a.resetCode});
        }
        return new JsonPrimitive(true);
    }

    /**
     * The app's reset request reads no envelope: any answer but a 401 counts as done, so a refusal
     * is a 401 OAuth error, whose error_description the app shows.
     */
    private Object resetPassword(Call c) throws Fail {
        JsonObject body = c.json().getAsJsonObject();
        Account a = byName(str(body, "userName"));
        String newPassword = str(body, "newPassword");
        if (a == null || a.resetCode == null || !a.resetCode.equals(str(body, "tempPassword"))) {
            return oauthError(401, "unauthorized", "Invalid reset code");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return oauthError(401, "unauthorized", "A new password is required");
        }
        a.password = newPassword;
        a.resetCode = null;
        return new JsonPrimitive(true);
    }

    // ---------------------------------------------------------------- user, profile, images

    private Object uploadProfileImage(Call c) throws Fail {
        Account a = managed(c, c.arg(0));
        Image image = c.filePart("file-data");
        if (image == null) {
            throw new Fail(400, "No file-data part");
        }
        String id = "img" + (++sequence);
        images.put(id, image);
        a.imageProfilePath = id;
        return new JsonPrimitive(id);
    }

    private Object image(Call c) throws Fail {
        Image image = images.get(c.arg(0));
        if (image == null) {
            throw new Fail(404, "No image " + c.arg(0));
        }
        return new Raw(200, image.contentType, image.bytes);
    }

    private Object children(Call c) {
        JsonArray result = new JsonArray();
        for (Account a : accounts.values()) {
            if (a.parentUserId == c.user.id) {
                result.add(obj("user", userJson(a), "userSettings", settingsJson(a)));
            }
        }
        return result;
    }

    private Object following(Call c) throws Fail {
        List<JsonElement> users = new ArrayList<>();
        for (Long id : c.user.following) {
            JsonObject u = userJson(accounts.get(id));
            u.addProperty("isFollowing", true);
            u.addProperty("isFollowPending", false);
            u.addProperty("isPending", false);
            users.add(u);
        }
        return obj("total", users.size(), "userFollowed", page(users, (int) c.num(1), (int) c.num(0)));
    }

    private Object playerProfile(Call c) throws Fail {
        Account a = managed(c, c.arg(0));
        return obj("user", userJson(a),
                "playerBiometrics", obj("userId", a.id, "height", a.height, "weight", a.weight, "tsUpdated", a.tsUpdated),
                "playerGear", obj("userId", a.id, "ballBrand", a.ballBrand, "shoeBrand", a.shoeBrand, "tsUpdated", a.tsUpdated),
                "playerTeams", obj("teamUnmanaged", new JsonArray(), "teamManaged", managedTeamsOf(a)));
    }

    private JsonObject userJson(Account a) {
        return obj("id", a.id, "userName", a.userName, "email", a.email, "firstName", a.firstName,
                "lastName", a.lastName, "imageProfilePath", a.imageProfilePath, "position", a.position,
                "jerseyNumber", a.jerseyNumber, "phone", a.phone, "dob", a.dob, "gender", a.gender,
                "zipCode", a.zipCode, "parentUserId", a.parentUserId, "isNewUser", a.isNewUser);
    }

    private JsonObject settingsJson(Account a) {
        return obj("isProfilePublic", a.isProfilePublic, "enableEmailReminders", a.enableEmailReminders,
                "showHomecourtActivity", a.showHomecourtActivity, "tsUpdated", a.tsUpdated, "userId", a.id);
    }

    // ---------------------------------------------------------------- reference data and teams

    private Object manualWorkoutLocations(Call c) {
        JsonArray result = new JsonArray();
        for (JsonElement e : reference.getAsJsonArray("shotLocations")) {
            JsonObject l = e.getAsJsonObject();
            result.add(obj("key", l.get("key"), "title", l.get("title"), "location", l.get("location")));
        }
        return result;
    }

    private static JsonArray since(Collection<JsonObject> definitions, long since) {
        JsonArray result = new JsonArray();
        for (JsonObject d : definitions) {
            if (num(d, "tsCreated") > since) {
                result.add(d);
            }
        }
        return result;
    }

    private Object managedTeams(Call c) throws Fail {
        return managedTeamsOf(managed(c, c.arg(0)));
    }

    private JsonArray managedTeamsOf(Account a) {
        JsonArray result = new JsonArray();
        for (Team t : teams.values()) {
            if (t.players.contains(a.id)) {
                result.add(obj("teamId", t.id, "coach", null, "tsCreated", t.tsCreated, "userId", a.id,
                        "teamName", t.name, "playerPosition", a.position, "jerseyNumber", a.jerseyNumber,
                        "default", result.size() == 0, "tsUpdated", t.tsCreated));
            }
        }
        return result;
    }

    private Object publicTeam(Call c) throws Fail {
        Team t = teams.get(parseLong(c.arg(0)));
        if (t == null) {
            throw new Fail(404, "No team " + c.arg(0));
        }
        return obj("id", t.id, "coachId", 0, "defaultFacilityId", null, "teamNickname", t.name, "teamName", t.name,
                "city", null, "state", null, "zip", null, "notificationsEnabled", "true", "level", null,
                "lineType", null, "imagePath", null, "description", null, "tsCreated", t.tsCreated);
    }

    /**
     * A team's game or practice scores in a time range, one entry a player ({"stats":[...]}, not
     * enveloped). Games and practices come from the team's court hardware, which this stand-in does
     * not run, so no team has any.
     */
    private Object teamScores(Call c) throws Fail {
        Team t = teams.get(parseLong(c.param("teamId")));
        if (t == null || !t.players.contains(c.user.id)) {
            throw new Fail(404, "No team " + c.param("teamId"));
        }
        return raw(200, obj("stats", new JsonArray()));
    }

    // ---------------------------------------------------------------- uploaded workouts

    /**
     * Stores a finished workout, drill or shoot-around (CompletedWorkout) and answers its
     * WorkoutResultsSummary; the shots are counted per location (free throw, two, three points
     * by the reference shot locations) and a feed message is made from it.
     */
    private Object completeWorkout(Call c, boolean shootAround) throws Fail {
        Account a = managed(c, c.arg(0));
        JsonObject w = c.json().getAsJsonObject().getAsJsonObject("completedWorkout");
        Upload u = new Upload();
        u.id = "w" + (++sequence);
        u.userId = a.id;
        u.shootAround = shootAround;
        u.tsStart = num(w, "tsStart");
        long duration = num(w, "workoutDuration");
        JsonObject definition = null;
        if (!shootAround && w.get("workoutDefinition") != null && w.get("workoutDefinition").isJsonObject()) {
            u.workoutDefinitionId = num(w.getAsJsonObject("workoutDefinition"), "id");
            definition = found(workoutDefinitions.get(u.workoutDefinitionId)).deepCopy();
            definition.remove("drillDefinitionDetail");
            u.name = str(definition, "name");
        }
        int[] split = new int[6];
        int points = 0;
        Map<Integer, int[]> locations = new TreeMap<>();
        JsonArray drillResults = new JsonArray();
        for (JsonElement e : array(w, "completedDrill")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject drill = d.get("drillDefinition") != null && d.get("drillDefinition").isJsonObject()
                    ? drills.get(str(d.getAsJsonObject("drillDefinition"), "id")) : null;
            boolean freeThrows = drill != null && bool(drill, "isFreeThrow");
            Map<Integer, int[]> drillLocations = new TreeMap<>();
            for (JsonElement s : array(d, "shotDetail")) {
                JsonObject shot = s.getAsJsonObject();
                add(drillLocations, (int) num(shot, "shotLocation"), bool(shot, "isMake") ? 1 : 0, 1);
            }
            for (JsonElement s : array(d, "shotLocationSummary")) {
                JsonObject l = s.getAsJsonObject();
                add(drillLocations, (int) num(l, "location"), (int) num(l, "makeCount"), (int) num(l, "attemptCount"));
            }
            int makes = (int) num(d, "makeCount");
            int attempts = (int) num(d, "attemptCount");
            if (drillLocations.isEmpty()) {
                count(split, freeThrows ? 1 : 2, makes, attempts);
            }
            for (Map.Entry<Integer, int[]> l : drillLocations.entrySet()) {
                count(split, freeThrows ? 1 : locationPoints.getOrDefault(l.getKey(), 2), l.getValue()[0], l.getValue()[1]);
                add(locations, l.getKey(), l.getValue()[0], l.getValue()[1]);
            }
            points += (int) num(d, "points");
            long start = num(d, "tsStart");
            long end = num(d, "tsEnd");
            drillResults.add(obj("id", u.id + "-" + (drillResults.size() + 1), "tsStart", start, "tsEnd", end,
                    "makeCount", makes, "attemptCount", attempts, "points", (int) num(d, "points"),
                    "drillDuration", (end - start) / 1000, "drillDefinition", drill, "shotDetails", locationList(drillLocations)));
            if (drill != null && u.workoutDefinitionId == 0 && !shootAround) {
                u.drillDefinitionId = str(drill, "id");
                u.name = str(drill, "name");
            }
        }
        if (u.name == null) {
            u.name = "Shoot Around";
        }
        u.summary = obj("id", u.id, "userId", a.id,
                "freethrowMakes", split[0], "freethrowAttempts", split[1], "threeptMakes", split[2],
                "threeptAttempts", split[3], "fieldgoalMakes", split[4], "fieldgoalAttempts", split[5],
                "attemptCount", (int) num(w, "attemptCount"), "makeCount", (int) num(w, "makeCount"), "points", points,
                "tsStart", u.tsStart, "tsEnd", u.tsStart + duration * 1000, "courtTime", duration,
                "isComplete", true, "isManualEntry", bool(w, "isManualEntry"), "shotLocationTracking", new JsonArray(),
                "workoutDefinition", definition, "drills", drillResults, "shotDetails", locationList(locations),
                "shotZoneDetails", new JsonArray());
        uploads.add(u);
        workoutMessage(a, u);
        return u.summary;
    }

    /**
     * Free throws count apart; field goals are all other shots, threes among them.
     */
    private static void count(int[] split, int points, int makes, int attempts) {
        int i = points == 1 ? 0 : 4;
        split[i] += makes;
        split[i + 1] += attempts;
        if (points == 3) {
            split[2] += makes;
            split[3] += attempts;
        }
    }

    private static void add(Map<Integer, int[]> locations, int location, int makes, int attempts) {
        int[] value = locations.computeIfAbsent(location, k -> new int[2]);
        value[0] += makes;
        value[1] += attempts;
    }

    private static JsonArray locationList(Map<Integer, int[]> locations) {
        JsonArray result = new JsonArray();
        for (Map.Entry<Integer, int[]> l : locations.entrySet()) {
            result.add(obj("location", l.getKey(), "makeCount", l.getValue()[0], "attemptCount", l.getValue()[1]));
        }
        return result;
    }

    private Object assigned(Call c) {
        JsonArray result = new JsonArray();
        for (Team t : teams.values()) {
            if (t.players.contains(c.user.id)) {
                t.assignments.forEach(result::add);
            }
        }
        return result;
    }

    private Object workoutDetails(Call c) throws Fail {
        for (Upload u : uploads) {
            if (u.id.equals(c.arg(0))) {
                return u.summary;
            }
        }
        throw new Fail(404, "No workout " + c.arg(0));
    }

    private Object workoutHistoryAll(Call c) throws Fail {
        List<JsonElement> result = new ArrayList<>();
        for (Upload u : uploadsOf(managed(c, c.arg(0)), x -> true)) {
            result.add(u.summary);
        }
        return page(result, (int) c.num(2), (int) c.num(1));
    }

    /**
     * The user's workouts and drills (shoot-arounds are not in it), newest first, as
     * WorkoutDrillHistory.
     */
    private Object userHistory(Call c) throws Fail {
        List<JsonElement> result = new ArrayList<>();
        for (Upload u : uploadsOf(managed(c, c.arg(0)), x -> !x.shootAround)) {
            JsonObject s = u.summary;
            result.add(obj("id", u.id, "workoutId", u.id, "userId", u.userId, "name", u.name, "description", null,
                    "tsStart", u.tsStart, "tsEnd", s.get("tsEnd"), "workoutDefinitionId", u.workoutDefinitionId,
                    "challengeDefinitionId", 0, "attemptCount", s.get("attemptCount"), "makeCount", s.get("makeCount"),
                    "courtTime", s.get("courtTime"), "points", s.get("points"), "rank", 0,
                    "drillDefinitionId", u.drillDefinitionId, "multiplayerWorkoutId", null,
                    "isLocationTracking", false, "isManualEntry", s.get("isManualEntry")));
        }
        return page(result, (int) c.num(2), (int) c.num(1));
    }

    private List<Upload> uploadsOf(Account a, Predicate<Upload> filter) {
        List<Upload> result = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.userId == a.id && filter.test(u)) {
                result.add(0, u);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- statistics

    /**
     * PlayerStatistic of a period around the given yyyy-MM-dd day, bucketed in the caller's
     * X-Time-Zone: day (one entry), week (Sunday to Saturday, one entry a day), month (one a day),
     * year (one a month), career (one a year). Each entry's date is its first day at UTC midnight.
     */
    private Object statistic(Call c, String period) throws Fail {
        Account a = managed(c, c.arg(0));
        List<Upload> mine = uploadsOf(a, x -> true);
        LocalDate day = period.equals("career") ? LocalDate.now(c.zone()) : LocalDate.parse(c.arg(1));
        List<LocalDate> starts = new ArrayList<>();
        LocalDate end;
        switch (period) {
            case "day":
                starts.add(day);
                end = day.plusDays(1);
                break;
            case "week":
                LocalDate sunday = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
                for (int i = 0; i < 7; i++) {
                    starts.add(sunday.plusDays(i));
                }
                end = sunday.plusDays(7);
                break;
            case "month":
                for (LocalDate d = day.withDayOfMonth(1); d.getMonth() == day.getMonth(); d = d.plusDays(1)) {
                    starts.add(d);
                }
                end = day.withDayOfMonth(1).plusMonths(1);
                break;
            case "year":
                for (int m = 1; m <= 12; m++) {
                    starts.add(LocalDate.of(day.getYear(), m, 1));
                }
                end = LocalDate.of(day.getYear() + 1, 1, 1);
                break;
            default:
                int first = day.getYear();
                for (Upload u : mine) {
                    first = Math.min(first, localDay(u, c).getYear());
                }
                for (int y = first; y <= day.getYear(); y++) {
                    starts.add(LocalDate.of(y, 1, 1));
                }
                end = LocalDate.of(day.getYear() + 1, 1, 1);
        }
        JsonArray attempts = new JsonArray();
        String[] keys = {"attemptCount", "makeCount", "points", "courtTime", "freethrowMakes", "freethrowAttempts",
                "threeptMakes", "threeptAttempts", "fieldgoalMakes", "fieldgoalAttempts"};
        int[] totals = new int[keys.length];
        Map<Integer, int[]> locations = new TreeMap<>();
        for (int i = 0; i < starts.size(); i++) {
            LocalDate from = starts.get(i);
            LocalDate to = i + 1 < starts.size() ? starts.get(i + 1) : end;
            int[] bucket = new int[4];
            for (Upload u : mine) {
                LocalDate d = localDay(u, c);
                if (d.isBefore(from) || !d.isBefore(to)) {
                    continue;
                }
                for (int k = 0; k < keys.length; k++) {
                    int value = (int) num(u.summary, keys[k]);
                    totals[k] += value;
                    if (k < bucket.length) {
                        bucket[k] += value;
                    }
                }
                for (JsonElement e : array(u.summary, "shotDetails")) {
                    JsonObject l = e.getAsJsonObject();
                    add(locations, (int) num(l, "location"), (int) num(l, "makeCount"), (int) num(l, "attemptCount"));
                }
            }
            attempts.add(obj("dateCompleted", from.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                    "attemptCount", bucket[0], "makeCount", bucket[1], "points", bucket[2], "courtTime", bucket[3]));
        }
        JsonObject summary = obj("fieldGoalPercentage", percent(totals[8], totals[9]),
                "freeThrowPercentage", percent(totals[4], totals[5]), "threePointPercentage", percent(totals[6], totals[7]),
                "overallPercentage", percent(totals[1], totals[0]), "courtTime", totals[3]);
        return obj("shotAttempts", attempts, "playerPerformanceSummary", summary, "shotLocationSummary", locationList(locations));
    }

    private static LocalDate localDay(Upload u, Call c) {
        return Instant.ofEpochMilli(u.tsStart).atZone(c.zone()).toLocalDate();
    }

    private static int percent(int makes, int attempts) {
        return attempts == 0 ? 0 : Math.round(100f * makes / attempts);
    }

    // ---------------------------------------------------------------- home court

    private Message message(Account about, String group, String text) {
        Message m = new Message();
        m.seq = (int) ++sequence;
        m.id = "m" + m.seq;
        m.userId = about.id;
        m.tsCreated = Math.max(System.currentTimeMillis(), messages.isEmpty() ? 0 : messages.get(messages.size() - 1).tsCreated + 1);
        m.group = group;
        m.text = text;
        m.data = obj("userId", about.id, "userName", about.userName, "likes", new JsonArray(), "isLiked", false);
        messages.add(m);
        return m;
    }

    private void workoutMessage(Account a, Upload u) {
        JsonObject s = u.summary;
        String what = u.shootAround ? "a shoot-around" : u.name;
        Message m = message(a, "WORKOUT_RESULTS", displayName(a) + " completed " + what + ": "
                + num(s, "makeCount") + " of " + num(s, "attemptCount") + " shots made.");
        m.data.addProperty("workoutId", u.id);
        m.data.addProperty("isShootAround", u.shootAround);
        m.data.addProperty("isShotMap", false);
        m.data.addProperty("createdbyApp", "QUAVITOR");
        m.fieldActions.add(displayName(a), obj("action", "USER", "userId", a.id, "userName", a.userName));
        if (u.workoutDefinitionId != 0) {
            m.data.addProperty("workoutDefinitionId", u.workoutDefinitionId);
            m.fieldActions.add(u.name, obj("action", "WORKOUTDEFINITION", "workoutDefinitionId", u.workoutDefinitionId, "workoutId", u.id,
                    "userId", a.id, "userName", a.userName));
        } else if (u.drillDefinitionId != null) {
            m.data.addProperty("drillDefinitionId", u.drillDefinitionId);
            m.fieldActions.add(u.name, obj("action", "DRILLDEFINITION", "drillDefinitionId", u.drillDefinitionId, "workoutId", u.id,
                    "userId", a.id, "userName", a.userName));
        }
    }

    /**
     * The caller's view of the feed: with a user id, that user's history; without, everybody's
     * activity that its owner shares (plus the caller's own). Welcome messages only reach their
     * owner.
     */
    private List<Message> visibleMessages(Call c, Long historyOf) {
        List<Message> result = new ArrayList<>();
        for (Message m : messages) {
            boolean own = m.userId == c.user.id;
            boolean visible = own || !m.personal && (historyOf != null || accounts.get(m.userId).showHomecourtActivity);
            if (visible && (historyOf == null || m.userId == historyOf)) {
                result.add(0, m);
            }
        }
        return result;
    }

    private Object feed(Call c, Long historyOf, int offset, long before, int limit) {
        List<JsonElement> result = new ArrayList<>();
        List<Message> visible = visibleMessages(c, historyOf);
        for (Message m : visible) {
            if (m.tsCreated < before) {
                result.add(messageJson(m, c.user));
            }
        }
        return obj("total", visible.size(), "offset", offset, "limit", limit, "userMessage", page(result, offset, limit));
    }

    /**
     * Messages newer than the given tsCreated, at most 100; "limit":200 tells the app that there
     * were more and that it should drop its cache.
     */
    private Object newFeed(Call c, Long historyOf, long after) {
        List<JsonElement> result = new ArrayList<>();
        for (Message m : visibleMessages(c, historyOf)) {
            if (m.tsCreated > after) {
                result.add(messageJson(m, c.user));
            }
        }
        int limit = result.size() > 100 ? 200 : result.size();
        return obj("total", result.size(), "offset", -1, "limit", limit, "userMessage", page(result, 0, 100));
    }

    private Object alerts(Call c, long after) {
        List<JsonElement> result = new ArrayList<>();
        for (Message m : alerts) {
            if (m.userId == c.user.id && m.tsCreated > after) {
                result.add(0, messageJson(m, c.user));
            }
        }
        return obj("total", result.size(), "offset", after == Long.MIN_VALUE ? 0 : -1, "limit", result.size(), "userAlert", page(result, 0, result.size()));
    }

    private JsonObject messageJson(Message m, Account viewer) {
        JsonObject data = m.data.deepCopy();
        if (m.userId != viewer.id) {
            data.addProperty("isFollowing", viewer.following.contains(m.userId));
        }
        return obj("id", m.id, "tsCreated", m.tsCreated, "messageId", m.seq, "messageType", 0,
                "imagePath", accounts.get(m.userId).imageProfilePath, "message_secondary", null, "message", m.text,
                "fieldActions", m.fieldActions, "messageGroup", m.group, "messageData", data);
    }

    // ---------------------------------------------------------------- social: follows, profile edits, alerts, likes

    /** What accepting each open alert does, by alert id (denying only drops the alert). */
    private final Map<String, Runnable> alertAnswers = new HashMap<>();
    /** Who asked to follow whom (follower id, followed id) and waits for an answer. */
    private final Set<List<Long>> followRequests = new LinkedHashSet<>();
    private volatile boolean down;

    /** While down, every request's connection is closed unanswered, as if the server could not be reached. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * A drill the player is shooting now, as the court's sensor streams it: started a minute ago,
     * not finished, with these makes and attempts so far (free throws for a free-throw drill, two
     * pointers otherwise). Returns its workout id.
     */
    public synchronized String startWorkout(String userName, String drillId, int makes, int attempts) {
        Account a = byName(userName);
        JsonObject drill = drills.get(drillId);
        int i = bool(drill, "isFreeThrow") ? 0 : 4;
        int[] split = new int[6];
        split[i] = makes;
        split[i + 1] = attempts;
        Upload u = new Upload();
        u.id = "w" + (++sequence);
        u.userId = a.id;
        u.tsStart = System.currentTimeMillis() - 60000;
        u.drillDefinitionId = drillId;
        u.name = str(drill, "name");
        JsonArray tracking = new JsonArray();
        for (int n = 0; n < attempts; n++) {
            tracking.add(obj("shotLocation", i == 0 ? 1 : 5, "isMake", n < makes, "x", 2500 + 100 * n, "y", 1200));
        }
        u.summary = obj("id", u.id, "userId", a.id,
                "freethrowMakes", split[0], "freethrowAttempts", split[1], "threeptMakes", 0, "threeptAttempts", 0,
                "fieldgoalMakes", split[4], "fieldgoalAttempts", split[5], "attemptCount", attempts, "makeCount", makes,
                "points", makes, "tsStart", u.tsStart, "tsEnd", 0, "courtTime", 60, "isComplete", false, "isManualEntry", false,
                "shotLocationTracking", tracking, "workoutDefinition", null, "drills", new JsonArray(),
                "shotDetails", new JsonArray(), "shotZoneDetails", new JsonArray());
        uploads.add(u);
        return u.id;
    }

    /**
     * Assigns a drill to a team as its coach would (assignToTeam) and tells each of its players in
     * the feed, the team's name linking to its assigned items, the drill's to the drill; returns the
     * schedule id.
     */
    public synchronized String assignDrillWithMessage(long teamId, String drillId, long dateToComplete) {
        String scheduleId = assignToTeam(teamId, 0, drillId, dateToComplete);
        Team team = teams.get(teamId);
        String name = str(drills.get(drillId), "name");
        for (Long player : team.players) {
            Message m = message(accounts.get(player), "USER_ACTIVITY", team.name + " assigned you " + name + ".");
            m.personal = true;
            m.fieldActions.add(team.name, obj("action", "ASSIGNEDDRILL", "teamId", team.id, "drillDefinitionId", drillId));
            m.fieldActions.add(name, obj("action", "DRILLDEFINITION", "drillDefinitionId", drillId));
        }
        return scheduleId;
    }

    /**
     * Ends a workout in progress (startWorkout) as the court's sensor would; the feed gets its
     * location-workout message, which links to the tracked results.
     */
    public synchronized void finishWorkout(String workoutId) {
        for (Upload u : uploads) {
            if (u.id.equals(workoutId)) {
                u.summary.addProperty("isComplete", true);
                u.summary.addProperty("tsEnd", System.currentTimeMillis());
                Account a = accounts.get(u.userId);
                Message m = message(a, "LOCATION_WORKOUT_RESULTS", displayName(a) + " finished a tracked " + u.name + ": "
                        + num(u.summary, "makeCount") + " of " + num(u.summary, "attemptCount") + " shots made.");
                m.data.addProperty("workoutId", u.id);
                m.fieldActions.add(displayName(a), obj("action", "USER", "userId", a.id, "userName", a.userName));
                m.fieldActions.add("LOCATIONWORKOUT", obj("workoutId", u.id));
            }
        }
    }

    /** The follower follows that user (accepted), as a follow from the follower's other device would. */
    public synchronized void follow(String followerUserName, String userName) {
        followed(byName(followerUserName), byName(userName));
    }

    /** User names this user follows (accepted follows), in the order followed. */
    public synchronized List<String> getFollowing(String userName) {
        List<String> result = new ArrayList<>();
        for (Long id : byName(userName).following) {
            result.add(accounts.get(id).userName);
        }
        return result;
    }

    /**
     * Invites a player to a team, as its coach would: the player gets an accept/deny alert, and
     * accepting puts the player on the team.
     */
    public synchronized void inviteToTeam(long teamId, String userName) {
        Team team = teams.get(teamId);
        Account a = byName(userName);
        Message m = alert(a, a, team.name + " wants you to join the team.");
        alertAnswers.put(m.id, () -> team.players.add(a.id));
    }

    /** The liker likes the owner's latest message: its likes grow and the owner gets an alert. */
    public synchronized void like(String likerUserName, String ownerUserName) {
        Account liker = byName(likerUserName);
        Account owner = byName(ownerUserName);
        Message liked = null;
        for (Message m : messages) {
            if (m.userId == owner.id) {
                liked = m;
            }
        }
        liked.data.getAsJsonArray("likes").add(liker.userName);
        liked.data.addProperty("likeUrlPath", "homecourtService/player/status/" + liked.id + "/likes/");
        // The alert shares the liked message's id, under which the app keeps that message's likes.
        String likedId = liked.id;
        alerts.removeIf(x -> x.id.equals(likedId));
        Message m = alert(owner, liker, displayName(liker) + " wants you to know they liked your workout.");
        m.id = likedId;
        m.group = "WORKOUT_RESULTS";
        for (String key : new String[]{"workoutId", "isShootAround", "isShotMap", "createdbyApp", "likes", "likeUrlPath"}) {
            m.data.add(key, liked.data.get(key));
        }
    }

    /** An alert to its recipient about what the actor did ("<actor> wants ...", as the app splits it); the actor's name links to the actor. */
    private Message alert(Account recipient, Account actor, String text) {
        Message m = message(actor, "ALERT_ACCEPT_DENY", text);
        messages.remove(m);
        alerts.add(m);
        m.userId = recipient.id;
        m.fieldActions.add(displayName(actor), obj("action", "USER", "userId", actor.id, "userName", actor.userName));
        return m;
    }

    /**
     * Follows a user at once, or, when that user's profile is private, asks to: the user gets an
     * accept/deny alert and the follow stays pending until accepted. An accepted follow shows in
     * the feed for others to follow the follower.
     */
    private Object follow(Call c) throws Fail {
        Account a = found(accounts.get(c.num(0)));
        List<Long> pair = List.of(c.user.id, a.id);
        if (!c.user.following.contains(a.id) && !a.isProfilePublic && followRequests.add(pair)) {
            Message m = alert(a, c.user, displayName(c.user) + " wants to follow you.");
            alertAnswers.put(m.id, () -> followed(accounts.get(pair.get(0)), accounts.get(pair.get(1))));
        } else if (a.isProfilePublic) {
            followed(c.user, a);
        }
        JsonObject u = userJson(a);
        u.addProperty("isFollowing", true);
        u.addProperty("isPending", followRequests.contains(pair));
        u.addProperty("isFollowPending", followRequests.contains(pair));
        return u;
    }

    private void followed(Account follower, Account a) {
        followRequests.remove(List.of(follower.id, a.id));
        if (follower.following.add(a.id)) {
            Message m = message(follower, "USER_ACTIVITY_CANFOLLOW", displayName(follower) + " started following " + displayName(a) + ".");
            m.fieldActions.add(displayName(follower), obj("action", "USER", "userId", follower.id, "userName", follower.userName));
            m.fieldActions.add(displayName(a), obj("action", "USER", "userId", a.id, "userName", a.userName));
        }
    }

    private Object unfollow(Call c) throws Fail {
        Account a = found(accounts.get(c.num(0)));
        followRequests.remove(List.of(c.user.id, a.id));
        return new JsonPrimitive(c.user.following.remove(a.id));
    }

    /** Users whose user name or full name contains the search text, the caller left out. */
    private Object searchUsers(Call c) throws Fail {
        String q = c.param("q") == null ? "" : c.param("q").toLowerCase();
        List<JsonElement> users = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.id != c.user.id && (a.userName + " " + displayName(a)).toLowerCase().contains(q)) {
                users.add(obj("id", a.id, "userName", a.userName, "firstName", a.firstName, "lastName", a.lastName,
                        "player", true, "coach", false, "imageProfilePath", a.imageProfilePath,
                        "isFollowing", c.user.following.contains(a.id),
                        "isFollowPending", followRequests.contains(List.of(c.user.id, a.id))));
            }
        }
        return obj("total", users.size(), "userInfoShort", page(users, (int) c.num(2), (int) c.num(1)));
    }

    /** Another player's overview (OtherPlayerProfileOverview), computed from the results that player uploaded. */
    private Object otherPlayerOverview(Call c) throws Fail {
        Account a = found(accounts.get(c.num(0)));
        List<Upload> mine = uploadsOf(a, x -> !x.shootAround);
        LocalDate today = LocalDate.now(c.zone());
        int[] counts = new int[4];
        int[] shots = new int[4];
        Upload high = null;
        Upload low = null;
        for (Upload u : uploadsOf(a, x -> true)) {
            LocalDate d = localDay(u, c);
            counts[0] += d.equals(today) ? 1 : 0;
            counts[1] += d.isAfter(today.minusDays(7)) ? 1 : 0;
            counts[2] += d.isAfter(today.minusMonths(1)) ? 1 : 0;
            counts[3]++;
            shots[0] += (int) num(u.summary, "makeCount");
            shots[1] += (int) num(u.summary, "attemptCount");
            shots[2] += (int) num(u.summary, "points");
            shots[3] += (int) num(u.summary, "courtTime");
        }
        for (Upload u : mine) {
            high = high == null || num(u.summary, "points") > num(high.summary, "points") ? u : high;
            low = low == null || num(u.summary, "points") < num(low.summary, "points") ? u : low;
        }
        int followers = 0;
        for (Account f : accounts.values()) {
            followers += f.following.contains(a.id) ? 1 : 0;
        }
        JsonArray teamsOf = managedTeamsOf(a);
        return obj("userId", a.id, "userName", a.userName, "firstName", a.firstName, "lastName", a.lastName,
                "city", null, "country", null, "imageProfilePath", a.imageProfilePath, "isProfilePublic", a.isProfilePublic,
                "isFollowing", c.user.following.contains(a.id) || followRequests.contains(List.of(c.user.id, a.id)),
                "isFollowingMe", a.following.contains(c.user.id),
                "isFollowPending", followRequests.contains(List.of(c.user.id, a.id)),
                "numberOfWorkouts", counts[3], "numberOfTrophies", 0, "numberOfFollowers", followers,
                "numberFollowing", a.following.size(),
                "teamName", teamsOf.size() > 0 ? str(teamsOf.get(0).getAsJsonObject(), "teamName") : null, "position", a.position,
                "workoutCounts", obj("todayCount", counts[0], "weekCount", counts[1], "monthCount", counts[2], "careerCount", counts[3]),
                "careerShots", obj("makeCount", shots[0], "attemptCount", shots[1], "points", shots[2], "courtTime", shots[3]),
                "lastWorkout", mine.isEmpty() ? null : historyJson(mine.get(0)),
                "highScoreWorkout", high == null ? null : historyJson(high), "lowScoreWorkout", low == null ? null : historyJson(low));
    }

    private JsonObject historyJson(Upload u) {
        JsonObject s = u.summary;
        return obj("id", u.id, "workoutId", u.id, "userId", u.userId, "name", u.name, "description", null,
                "tsStart", u.tsStart, "tsEnd", s.get("tsEnd"), "workoutDefinitionId", u.workoutDefinitionId,
                "challengeDefinitionId", 0, "attemptCount", s.get("attemptCount"), "makeCount", s.get("makeCount"),
                "courtTime", s.get("courtTime"), "points", s.get("points"), "rank", 0,
                "drillDefinitionId", u.drillDefinitionId, "isManualEntry", s.get("isManualEntry"));
    }

    /** Stores an edited PlayerProfile (user and biometrics) and answers it as stored. */
    private Object updatePlayerProfile(Call c) throws Fail {
        Account a = managed(c, c.arg(0));
        JsonObject body = c.json().getAsJsonObject();
        JsonObject user = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : new JsonObject();
        a.firstName = user.has("firstName") ? str(user, "firstName") : a.firstName;
        a.lastName = user.has("lastName") ? str(user, "lastName") : a.lastName;
        a.email = user.has("email") ? str(user, "email") : a.email;
        a.phone = user.has("phone") ? str(user, "phone") : a.phone;
        a.gender = user.has("gender") ? str(user, "gender") : a.gender;
        a.position = user.has("position") ? str(user, "position") : a.position;
        a.jerseyNumber = user.has("jerseyNumber") ? (int) num(user, "jerseyNumber") : a.jerseyNumber;
        if (body.has("playerBiometrics") && body.get("playerBiometrics").isJsonObject()) {
            a.height = (int) num(body.getAsJsonObject("playerBiometrics"), "height");
            a.weight = (int) num(body.getAsJsonObject("playerBiometrics"), "weight");
        }
        a.tsUpdated = System.currentTimeMillis();
        return playerProfile(c);
    }

    private Object updateSettings(Call c) throws Fail {
        Account a = managed(c, c.arg(0));
        JsonObject body = c.json().getAsJsonObject();
        a.isProfilePublic = body.has("isProfilePublic") ? bool(body, "isProfilePublic") : a.isProfilePublic;
        a.enableEmailReminders = body.has("enableEmailReminders") ? bool(body, "enableEmailReminders") : a.enableEmailReminders;
        a.showHomecourtActivity = body.has("showHomecourtActivity") ? bool(body, "showHomecourtActivity") : a.showHomecourtActivity;
        a.tsUpdated = System.currentTimeMillis();
        return settingsJson(a);
    }

    /**
     * The app's change request reads no envelope: any answer but a 401 counts as done, so a wrong
     * current password is a 401 OAuth error, whose error_description the app shows.
     */
    private Object changePassword(Call c) throws Fail {
        Account a = managed(c, c.arg(0));
        JsonObject body = c.json().getAsJsonObject();
        String newPassword = str(body, "newPassword");
        if (a.password == null || !a.password.equals(str(body, "currentPassword"))) {
            return oauthError(401, "unauthorized", "The current password is wrong");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return oauthError(401, "unauthorized", "A new password is required");
        }
        a.password = newPassword;
        return new JsonPrimitive(true);
    }

    /** Accepts or denies one of the caller's alerts: accepting applies it; either way the alert goes. */
    private Object answerAlert(Call c, boolean accept) throws Fail {
        Message alert = null;
        for (Message m : alerts) {
            alert = m.id.equals(c.arg(0)) && m.userId == c.user.id ? m : alert;
        }
        found(alert);
        alerts.remove(alert);
        Runnable answer = alertAnswers.remove(alert.id);
        if (accept && answer != null) {
            answer.run();
        } else if (!accept && alert.data.has("userId")) {
            followRequests.remove(List.of(num(alert.data, "userId"), c.user.id));
        }
        return new JsonPrimitive(true);
    }

    /** The users who liked a message ({total, users:[UserInfoShort]}), paged by ?limit=&offset=. */
    private Object likers(Call c) throws Fail {
        Message liked = null;
        for (Message m : messages) {
            liked = m.id.equals(c.arg(0)) ? m : liked;
        }
        List<JsonElement> users = new ArrayList<>();
        for (JsonElement name : found(liked).data.getAsJsonArray("likes")) {
            Account a = byName(name.getAsString());
            users.add(obj("id", a.id, "userName", a.userName, "firstName", a.firstName, "lastName", a.lastName,
                    "player", true, "coach", false, "imageProfilePath", a.imageProfilePath,
                    "isFollowing", c.user.following.contains(a.id), "isFollowPending", false));
        }
        int limit = c.param("limit") == null ? users.size() : Integer.parseInt(c.param("limit"));
        int offset = c.param("offset") == null ? 0 : Integer.parseInt(c.param("offset"));
        return obj("total", users.size(), "users", page(users, offset, limit));
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(String userName, String password) {
        Account a = new Account();
        a.id = ++sequence;
        a.userName = userName;
        a.password = password;
        a.tsUpdated = System.currentTimeMillis();
        accounts.put(a.id, a);
        return a;
    }

    private Account byName(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equalsIgnoreCase(userName)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The named account, which must be the caller or one of the caller's children.
     */
    private Account managed(Call c, String userName) throws Fail {
        Account a = byName(userName);
        if (a == null) {
            throw new Fail(404, "User " + userName + " not found");
        }
        if (a.id != c.user.id && a.parentUserId != c.user.id) {
            throw new Fail(403, "Not allowed for user " + userName);
        }
        return a;
    }

    private String freeUserName(String firstName, String lastName) {
        String base = ((firstName != null ? firstName : "") + (lastName != null ? lastName : ""))
                .replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        base = base.length() >= 4 ? base : "fbuser";
        String name = base;
        for (int i = 2; byName(name) != null; i++) {
            name = base + i;
        }
        return name;
    }

    private static String displayName(Account a) {
        String name = ((a.firstName != null ? a.firstName : "") + " " + (a.lastName != null ? a.lastName : "")).trim();
        return name.isEmpty() ? a.userName : name;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void route(String method, String template, boolean auth, Handler handler) {
        String path = trimSlash(template.replaceFirst("\\?.*", ""));
        Matcher m = Pattern.compile("%(\\d)\\$([sd])").matcher(path);
        StringBuilder regex = new StringBuilder();
        Route r = new Route();
        int last = 0;
        while (m.find()) {
            r.argIndexes.add(Integer.parseInt(m.group(1)) - 1);
            regex.append(Pattern.quote(path.substring(last, m.start())));
            regex.append(m.group(2).equals("d") ? "(-?\\d+)" : "([^/]+)");
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        r.method = method;
        r.pattern = Pattern.compile(regex.toString());
        r.auth = auth;
        r.handler = handler;
        routes.add(r);
    }

    private void exchange(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        Raw reply;
        try {
            Call c = new Call();
            c.headers = ex.getRequestHeaders();
            c.query = ex.getRequestURI().getRawQuery();
            c.body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = dispatch(ex.getRequestMethod(), trimSlash(ex.getRequestURI().getRawPath()), c);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = raw(500, envelope("fail", 500, JsonNull.INSTANCE, "Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        if (reply.bytes.length > 0) {
            ex.getResponseBody().write(reply.bytes);
        }
        ex.close();
    }

    private Raw dispatch(String method, String path, Call c) {
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!r.method.equals(method) || !m.matches()) {
                continue;
            }
            c.args = new String[9];
            for (int i = 0; i < m.groupCount(); i++) {
                c.args[r.argIndexes.get(i)] = URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            c.user = authorized(c.header("Authorization"));
            if (r.auth && c.user == null) {
                return oauthError(401, "invalid_token", "Access token is missing, unknown or expired");
            }
            try {
                Object result = r.handler.handle(c);
                return result instanceof Raw ? (Raw) result : raw(200, envelope("success", 200, (JsonElement) result, "OK"));
            } catch (Fail f) {
                return raw(f.status, envelope("fail", f.status, JsonNull.INSTANCE, f.getMessage()));
            }
        }
        return raw(404, envelope("fail", 404, JsonNull.INSTANCE, "No such resource: " + method + " /" + path));
    }

    private static JsonObject envelope(String status, int code, JsonElement data, String message) {
        return obj("status", status, "code", code, "data", data, "message", message);
    }

    private static Raw oauthError(int status, String error, String description) {
        return raw(status, obj("error", error, "error_description", description));
    }

    private static Raw raw(int status, JsonElement json) {
        return new Raw(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static String trimSlash(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject loadReferenceData() {
        Path file = Paths.get(System.getProperty(DATA_PROPERTY, DATA_FILE));
        try (Reader reader = Files.exists(file)
                ? Files.newBufferedReader(file, StandardCharsets.UTF_8)
                : new InputStreamReader(BackendServer.class.getResourceAsStream("/reference-data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("Reference data not found: " + file.toAbsolutePath()
                    + " (nor /reference-data.json on the classpath)", e);
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        throw new IllegalArgumentException("Not a JSON value: " + v);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray page(List<JsonElement> items, int offset, int limit) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && result.size() < limit; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    private static <T> T found(T value) throws Fail {
        if (value == null) {
            throw new Fail(404, "Not found");
        }
        return value;
    }

    private static long parseLong(String s) throws Fail {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Fail(404, "Not found: " + s);
        }
    }

    // ---------------------------------------------------------------- types

    private interface Handler {
        Object handle(Call c) throws Fail;
    }

    private static class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
        final List<Integer> argIndexes = new ArrayList<>();
    }

    /**
     * One request as the handlers see it: decoded path arguments, headers, body and the caller.
     */
    private static class Call {
        Headers headers;
        String query;
        byte[] body;
        String[] args;
        Account user;

        String arg(int i) {
            return args[i];
        }

        long num(int i) throws Fail {
            return parseLong(args[i]);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String param(String name) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        JsonElement json() throws Fail {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(400, "Malformed JSON body");
            }
        }

        Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return form;
        }

        ZoneId zone() {
            try {
                return ZoneId.of(header("X-Time-Zone"));
            } catch (RuntimeException e) {
                return ZoneOffset.UTC;
            }
        }

        /**
         * The named part of a multipart/form-data body.
         */
        Image filePart(String name) {
            String type = header("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                return null;
            }
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || !part.substring(0, split).contains("name=\"" + name + "\"")) {
                    continue;
                }
                Matcher m = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(part.substring(0, split));
                String content = part.substring(split + 4);
                Image image = new Image();
                image.contentType = m.find() ? m.group(1) : "application/octet-stream";
                image.bytes = content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length())
                        .getBytes(StandardCharsets.ISO_8859_1);
                return image;
            }
            return null;
        }
    }

    private static class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Account {
        long id;
        String userName;
        String password;
        String email;
        String firstName;
        String lastName;
        String phone;
        String gender;
        String zipCode;
        String position;
        String imageProfilePath;
        String ballBrand;
        String shoeBrand;
        int jerseyNumber;
        int height;
        int weight;
        long dob;
        long parentUserId;
        long tsUpdated;
        boolean isNewUser = true;
        boolean isProfilePublic = true;
        boolean enableEmailReminders = true;
        boolean showHomecourtActivity = true;
        String resetCode;
        final Set<Long> following = new LinkedHashSet<>();
    }

    private static class Token {
        long userId;
        long expiresAt;
    }

    private static class Image {
        String contentType;
        byte[] bytes;
    }

    private static class Team {
        long id;
        String name;
        long tsCreated;
        final Set<Long> players = new LinkedHashSet<>();
        final List<JsonObject> assignments = new ArrayList<>();
    }

    private static class Upload {
        String id;
        long userId;
        boolean shootAround;
        long tsStart;
        long workoutDefinitionId;
        String drillDefinitionId;
        String name;
        JsonObject summary;
    }

    private static class Message {
        String id;
        int seq;
        long userId;
        long tsCreated;
        boolean personal;
        String group;
        String text;
        JsonObject data;
        final JsonObject fieldActions = new JsonObject();
    }
}
