/*
 * Runs an HTTP server on the loopback address that answers the app's backend calls from in-memory
 * maps, while its public synchronized methods let a test seed and inspect that state. start must
 * run before getPort, getBaseUrl or setReachable, since these read the server field it sets. Each
 * request passes through exchange, which reads the headers, query and body into a Call. Then,
 * under the same instance lock the test methods take, dispatch tries the routes in the order
 * routes() registered them and checks the bearer token where a route requires one. It wraps a
 * handler's JsonElement in the success envelope and a Fail in the fail envelope, and sends a Raw
 * result unchanged. Account, team, camp, upload, message and schedule ids all come from the one
 * sequence counter.
 */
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
 * that serves the calls the app makes, in the shapes the app parses, from in-memory
 * state: accounts, OAuth tokens, profiles, settings, children, follows, teams and their practices
 * and games, uploaded workouts
 * and the feed messages made from them. Reference data (drills, workouts, positions, gear types,
 * shot locations, shot profiles) is read from reference-data.json beside this source root.
 * <p>
 * The v2 tree answers in the envelope {"status","code","data","message"}; OAuth answers are raw,
 * and an unknown, missing or expired access token gets 401 {"error":"invalid_token"} (never a
 * WWW-Authenticate header). Route paths are the app's R.string.request_* templates with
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
    private final Map<String, TagSensor> tagSensors = new LinkedHashMap<>();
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
     * The route table: method, path template ("%1$s" = a path segment, "%1$d" = a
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
        route("POST", "v2/shootaround/multiplayer/complete/", true, this::completeMultiplayer);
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
        // team practices and games, their statistics, shots and leaderboards (team API, not enveloped)
        route("GET", "v2/team/%1$d/players/", true, this::teamPlayers);
        for (String kind : new String[]{"games", "practices"}) {
            boolean game = kind.equals("games");
            route("GET", "team/v1/api/stats/" + kind + "/range/score", true, c -> rangeScores(c, game));
            route("GET", "team/v1/api/stats/" + kind + "/history/score", true, c -> historyScores(c, game));
            route("GET", "team/v1/api/stats/" + kind + "/range/shots", true, c -> teamShots(c, game, null));
            route("GET", "team/v1/api/stats/" + kind + "/%1$s/score", true, c -> eventScores(c, game));
            route("GET", "team/v1/api/stats/" + kind + "/%1$s/shots", true, c -> teamShots(c, game, c.arg(0)));
        }
        route("GET", "team/v1/api/games/completed", true, this::completedGames);
        route("GET", "team/v1/api/games/%1$s", true, this::gameInfo);
        route("GET", "team/v1/api/practices/%1$s", true, this::practiceInfo);
        // virtual camps: assigned, history, leaderboard, its filters, a member's results
        route("GET", "v2/virtualCamp/%1$d/assigned/", true, this::campAssigned);
        route("GET", "v2/virtualCamp/%1$d/history/%2$d/%3$d/", true, this::campHistory);
        route("GET", "v2/virtualCamp/%1$d/leaderboard/filters/", true, this::campFilters);
        route("GET", "v2/virtualCamp/%1$d/leaderboard/user/%2$d/", true, this::campUserHistory);
        route("GET", "v2/virtualCamp/%1$d/leaderboard/%2$d/%3$d/", true, this::campLeaderboard);
        // settings screen: user settings update (routed above), children, team tag sensors
        route("PUT", "v2/userService/parent/child/%1$s/password/", true, this::changeChildPassword);
        route("PUT", "v2/userService/parent/child/%1$s/", true, this::updateChildProfile);
        route("GET", "team/v1/api/sensors/health", true, this::tagSensorHealth);
        route("GET", "team/v1/api/sensors", true, this::teamTagSensors);
        route("PUT", "team/v1/api/sensors", true, this::assignTagSensor);
        // analytics collector: what the Mixpanel SDK posts, once the host points MPConfig here
        route("POST", "mixpanel/track", false, c -> collect(c, "track"));
        route("POST", "mixpanel/engage", false, c -> collect(c, "engage"));
        route("POST", "mixpanel/groups", false, c -> collect(c, "groups"));
        // manual workouts uploaded as ManualWorkout
        route("POST", "v2/workout/manual/%1$s/", true, this::createManualWorkout);
        // sessions: multiplayer groups, results sent to teams, history performance, end banner
        route("GET", "v2/shootaround/multiplayer/%1$s/", true, c -> found(multiplayerGroups.get(c.arg(0))));
        route("PUT", "v2/workout/%1$s/sendToTeams/", true, this::sendResults);
        route("GET", "v2/workout/performance/%1$s/%2$d/", true, c -> performance(c, x -> String.valueOf(x.workoutDefinitionId).equals(c.arg(1))));
        route("GET", "v2/drill/performance/%1$s/%2$s/", true, c -> performance(c, x -> c.arg(1).equals(x.drillDefinitionId)));
        route("PUT", "v2/banner/workout/end/", true, this::endBanner);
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
        // A request with no grant_type also ends here, as unsupported_grant_type in this stub,
        // unlike the OAuth 2.0 token endpoint, which answers invalid_request when a required
        // parameter is missing.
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

    // ---------------------------------------------------------------- settings screen: settings, children, tag sensors

    /** Stores the user's (or a child's) settings as sent; answers them as stored. */
    private Object updateSettings(Call c) throws Fail {
        Account a = managed(c, c.arg(0));
        applySettings(a, c.json().getAsJsonObject());
        return settingsJson(a);
    }

    private static void applySettings(Account a, JsonObject settings) {
        a.isProfilePublic = settings.has("isProfilePublic") ? bool(settings, "isProfilePublic") : a.isProfilePublic;
        a.enableEmailReminders = settings.has("enableEmailReminders") ? bool(settings, "enableEmailReminders") : a.enableEmailReminders;
        a.showHomecourtActivity = settings.has("showHomecourtActivity") ? bool(settings, "showHomecourtActivity") : a.showHomecourtActivity;
        a.tsUpdated = System.currentTimeMillis();
    }

    /** Registers a child of this parent as the child sign-up would (born on dob, epoch millis); returns its id. */
    public synchronized long addChild(String parentUserName, String userName, String password, String firstName, long dob) {
        Account a = newAccount(userName, password);
        a.firstName = firstName;
        a.lastName = byName(parentUserName).lastName;
        a.dob = dob;
        a.parentUserId = byName(parentUserName).id;
        a.isNewUser = false;
        return a.id;
    }

    /** The parent sets a child's password; the child's current one is not asked for. */
    private Object changeChildPassword(Call c) throws Fail {
        Account child = child(c, byName(c.arg(0)));
        String newPassword = str(c.json().getAsJsonObject(), "newPassword");
        if (newPassword == null || newPassword.isEmpty()) {
            throw new Fail(400, "A new password is required");
        }
        child.password = newPassword;
        return new JsonPrimitive(true);
    }

    /** Stores a child's edited profile and settings (ChildProfile); the child is the one of user.id. */
    private Object updateChildProfile(Call c) throws Fail {
        JsonObject body = c.json().getAsJsonObject();
        JsonObject user = body.getAsJsonObject("user");
        Account child = child(c, accounts.get(num(user, "id")));
        String userName = str(user, "userName");
        if (userName != null && !userName.equalsIgnoreCase(child.userName) && byName(userName) != null) {
            throw new Fail(400, "User name " + userName + " is already taken");
        }
        child.userName = userName != null ? userName : child.userName;
        child.firstName = str(user, "firstName");
        child.lastName = str(user, "lastName");
        child.email = str(user, "email");
        child.phone = str(user, "phone");
        child.position = str(user, "position");
        child.gender = str(user, "gender");
        child.jerseyNumber = (int) num(user, "jerseyNumber");
        if (body.get("userSettings") != null && body.get("userSettings").isJsonObject()) {
            applySettings(child, body.getAsJsonObject("userSettings"));
        }
        child.tsUpdated = System.currentTimeMillis();
        return obj("user", userJson(child), "userSettings", settingsJson(child));
    }

    private static Account child(Call c, Account a) throws Fail {
        if (a == null || a.parentUserId != c.user.id) {
            throw new Fail(404, "No such child");
        }
        return a;
    }

    /**
     * Registers a team's tag sensor (type LOCATIONPLAYER or LOCATIONBALL), as the team's court
     * hardware would, unassigned, with this battery level (percent).
     */
    public synchronized void addTagSensor(long teamId, String serialNumber, String type, int batteryPercent) {
        TagSensor t = new TagSensor();
        t.teamId = teamId;
        t.serialNumber = serialNumber;
        t.type = type;
        t.batteryPercent = batteryPercent;
        t.batteryAt = System.currentTimeMillis();
        tagSensors.put(serialNumber, t);
    }

    /** A new battery reading of a tag sensor, as the sensor would report it. */
    public synchronized void setTagSensorBattery(String serialNumber, int batteryPercent) {
        tagSensors.get(serialNumber).batteryPercent = batteryPercent;
        tagSensors.get(serialNumber).batteryAt = System.currentTimeMillis();
    }

    /** The team's tag sensors ({"assigned":[TagSensor]}, not enveloped), for a player of the team. */
    private Object teamTagSensors(Call c) throws Fail {
        Team team = playerTeam(c);
        JsonArray result = new JsonArray();
        for (TagSensor t : tagSensors.values()) {
            if (t.teamId == team.id) {
                Account owner = accounts.get(t.playerId);
                result.add(obj("id", t.serialNumber, "type", t.type, "isInSession", t.inSession, "assigned", owner == null ? null
                        : obj("userId", owner.id, "firstName", owner.firstName, "lastName", owner.lastName, "imageUri", owner.imageProfilePath)));
            }
        }
        return raw(200, obj("assigned", result));
    }

    /**
     * Assigns the team's tag sensor of this serial number (the scanned tag) to the calling player;
     * the player's former tag of that type on the team is freed.
     */
    private Object assignTagSensor(Call c) throws Fail {
        Team team = playerTeam(c);
        TagSensor tag = tagSensors.get(c.param("serialNumber"));
        if (tag == null || tag.teamId != team.id) {
            throw new Fail(404, "No tag sensor " + c.param("serialNumber") + " on team " + team.name);
        }
        if (!String.valueOf(c.user.id).equals(c.param("playerId"))) {
            throw new Fail(403, "A player assigns tags to himself only");
        }
        for (TagSensor t : tagSensors.values()) {
            if (t.teamId == team.id && t.playerId == c.user.id && t.type.equals(tag.type)) {
                t.playerId = 0;
            }
        }
        tag.playerId = c.user.id;
        return raw(200, obj("id", tag.serialNumber, "type", tag.type, "teamId", team.id, "playerId", c.user.id));
    }

    /** Health records of the tags assigned to the player ([TagSensorHealth], not enveloped). */
    private Object tagSensorHealth(Call c) throws Fail {
        JsonArray result = new JsonArray();
        for (TagSensor t : tagSensors.values()) {
            if (String.valueOf(t.playerId).equals(c.param("playerId"))) {
                result.add(obj("sn", Long.parseLong(t.serialNumber), "type", t.type, "lastBatteryLevel",
                        obj("ind", t.batteryPercent > 20 ? "OK" : "LOW", "at", t.batteryAt, "mv", 3000 + 12 * t.batteryPercent, "pct", t.batteryPercent)));
            }
        }
        return raw(200, result);
    }

    private Team playerTeam(Call c) throws Fail {
        Team team = teams.get(parseLong(String.valueOf(c.param("teamId"))));
        if (team == null || !team.players.contains(c.user.id)) {
            throw new Fail(404, "No team " + c.param("teamId"));
        }
        return team;
    }

    private static class TagSensor {
        long teamId;
        String serialNumber;
        String type;
        long playerId;
        boolean inSession;
        int batteryPercent;
        long batteryAt;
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

    // ---------------------------------------------------------------- uploaded workouts

    /**
     * Stores a finished workout, drill or shoot-around (CompletedWorkout) and answers its
     * WorkoutResultsSummary; the shots are counted per location (free throw, two, three points
     * by the reference shot locations) and a feed message is made from it.
     */
    private Object completeWorkout(Call c, boolean shootAround) throws Fail {
        refuseUpload();
        Account a = managed(c, c.arg(0));
        JsonObject w = c.json().getAsJsonObject().getAsJsonObject("completedWorkout");
        if (w == null) {
            throw new Fail(400, "No completedWorkout");
        }
        Upload u = new Upload();
        u.id = "w" + (++sequence);
        u.userId = a.id;
        u.shootAround = shootAround;
        JsonElement assignment = c.json().getAsJsonObject().get("assignedWorkoutDrill");
        u.scheduleId = assignment != null && assignment.isJsonObject() ? str(assignment.getAsJsonObject(), "scheduleId") : null;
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
            if (drill != null) { // a drill result names its definition; a shoot-around's shots are the workout's only
            drillResults.add(obj("id", u.id + "-" + (drillResults.size() + 1), "tsStart", start, "tsEnd", end,
                    "makeCount", makes, "attemptCount", attempts, "points", (int) num(d, "points"),
                    "drillDuration", (end - start) / 1000, "drillDefinition", drill, "shotDetails", locationList(drillLocations)));
            }
            if (drill != null && u.workoutDefinitionId == 0 && !shootAround) {
                u.drillDefinitionId = str(drill, "id");
                u.name = str(drill, "name");
            }
        }
        if (u.name == null) {
            u.name = "Shoot Around";
        }
        if (array(w, "completedDrill").size() == 0) {
            count(split, 2, (int) num(w, "makeCount"), (int) num(w, "attemptCount"));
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
        campResult(u, c.json().getAsJsonObject());
        coachAlerts(a, u);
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

    // ---------------------------------------------------------------- manual workouts

    /**
     * Stores a ManualWorkout (shots per location zone key of the manual-workout locations) as an
     * upload like a completed workout, with its shots as location summaries, so that stats, history
     * and the feed count it; answers the ManualWorkout with its new id.
     */
    private Object createManualWorkout(Call c) throws Fail {
        JsonObject m = c.json().getAsJsonObject();
        Map<String, Integer> zones = new HashMap<>();
        for (JsonElement e : reference.getAsJsonArray("shotLocations")) {
            zones.put(str(e.getAsJsonObject(), "key"), (int) num(e.getAsJsonObject(), "location"));
        }
        int makes = 0;
        int attempts = 0;
        JsonArray summary = new JsonArray();
        for (JsonElement e : array(m, "workoutManualDetail")) {
            JsonObject shot = e.getAsJsonObject();
            Integer location = zones.get(str(shot, "location"));
            if (location == null) {
                throw new Fail(400, "Unknown location " + str(shot, "location"));
            }
            makes += (int) num(shot, "makeCount");
            attempts += (int) num(shot, "attemptCount");
            summary.add(obj("location", location, "makeCount", num(shot, "makeCount"), "attemptCount", num(shot, "attemptCount")));
        }
        long start = num(m, "tsStart");
        long duration = num(m, "duration");
        String drillId = str(m, "drillDefinitionId");
        JsonObject drill = obj("tsStart", start, "tsEnd", start + duration * 1000, "makeCount", makes, "attemptCount", attempts,
                "points", num(m, "points"), "drillDefinition", drillId != null ? obj("id", drillId) : null, "shotLocationSummary", summary);
        JsonArray drillList = new JsonArray();
        drillList.add(drill);
        Call upload = new Call();
        upload.headers = c.headers;
        upload.args = c.args;
        upload.user = c.user;
        upload.body = GSON.toJson(obj("assignedWorkoutDrill", null, "completedWorkout", obj("workoutDefinition", null,
                "tsStart", start, "workoutDuration", duration, "makeCount", makes, "attemptCount", attempts,
                "isManualEntry", true, "completedDrill", drillList))).getBytes(StandardCharsets.UTF_8);
        completeWorkout(upload, drillId == null);
        m.addProperty("id", uploads.get(uploads.size() - 1).id);
        return m;
    }

    /**
     * The workouts this player uploaded, oldest first: each one's results summary with its name and
     * the schedule id of the assignment it was done for (or null).
     */
    public synchronized List<JsonObject> getUploads(String userName) {
        List<JsonObject> result = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.userId == byName(userName).id) {
                JsonObject s = u.summary.deepCopy();
                s.addProperty("name", u.name);
                s.addProperty("scheduleId", u.scheduleId);
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Takes the server off the network (a call then finds no service there, as when the backend is
     * down) or puts it back.
     */
    public synchronized void setReachable(boolean reachable) {
        if (reachable) {
            server.createContext("/", this::exchange);
        } else {
            server.removeContext("/");
        }
    }

    // ---------------------------------------------------------------- sessions

    private final Map<String, JsonObject> multiplayerGroups = new LinkedHashMap<>();
    private final Map<Long, Long> teamCoaches = new HashMap<>();
    private final Map<Long, List<String>> teamResults = new HashMap<>();
    private boolean uploadsRefused;

    /**
     * While set, uploads of finished sessions are refused with 503, as an overloaded server would.
     */
    public synchronized void setUploadsRefused(boolean refused) {
        uploadsRefused = refused;
    }

    /**
     * Makes this user the team's coach (the coaches' side would): the coach is alerted to the
     * results of the team's players and to results sent to the team.
     */
    public synchronized void setTeamCoach(long teamId, String coachUserName) {
        teamCoaches.put(teamId, byName(coachUserName).id);
    }

    /**
     * The system ids of the results sent to this team, oldest first.
     */
    public synchronized List<String> getTeamResults(long teamId) {
        return new ArrayList<>(teamResults.getOrDefault(teamId, new ArrayList<>()));
    }

    /**
     * The uploaded results of this user (workouts, drills, shoot-arounds), oldest first, as the
     * WorkoutResultsSummary the app got back.
     */
    public synchronized List<JsonObject> getResults(String userName) {
        List<JsonObject> result = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.userId == byName(userName).id) {
                result.add(u.summary.deepCopy());
            }
        }
        return result;
    }

    private void refuseUpload() throws Fail {
        if (uploadsRefused) {
            throw new Fail(503, "Service unavailable");
        }
    }

    /**
     * A multiplayer shoot-around: each shooter's shoot-around is stored as their own upload (so it
     * counts in their statistics and feed), grouped under one MultiplayerWorkout.
     */
    private Object completeMultiplayer(Call c) throws Fail {
        refuseUpload();
        JsonObject body = c.json().getAsJsonObject();
        String groupId = "mp" + (++sequence);
        long tsStart = num(body, "tsStart");
        long duration = num(body, "workoutDuration");
        JsonArray players = new JsonArray();
        for (JsonElement e : array(body, "shooters")) {
            JsonObject shooter = e.getAsJsonObject();
            Account a = found(byName(str(shooter, "userName")));
            Map<Integer, int[]> locations = new TreeMap<>();
            for (JsonElement s : array(shooter, "shotDetail")) {
                add(locations, (int) num(s.getAsJsonObject(), "shotLocation"), bool(s.getAsJsonObject(), "isMake") ? 1 : 0, 1);
            }
            if (locations.isEmpty() && num(shooter, "attemptCount") > 0) {
                add(locations, 0, (int) num(shooter, "makeCount"), (int) num(shooter, "attemptCount"));
            }
            int[] split = new int[6];
            for (Map.Entry<Integer, int[]> l : locations.entrySet()) {
                count(split, locationPoints.getOrDefault(l.getKey(), 2), l.getValue()[0], l.getValue()[1]);
            }
            Upload u = new Upload();
            u.id = "w" + (++sequence);
            u.userId = a.id;
            u.shootAround = true;
            u.tsStart = tsStart;
            u.name = "Shoot Around";
            u.summary = obj("id", u.id, "userId", a.id,
                    "freethrowMakes", split[0], "freethrowAttempts", split[1], "threeptMakes", split[2],
                    "threeptAttempts", split[3], "fieldgoalMakes", split[4], "fieldgoalAttempts", split[5],
                    "attemptCount", (int) num(shooter, "attemptCount"), "makeCount", (int) num(shooter, "makeCount"),
                    "points", (int) num(shooter, "points"), "tsStart", tsStart, "tsEnd", tsStart + duration * 1000,
                    "courtTime", duration, "isComplete", true, "isManualEntry", false, "shotLocationTracking", new JsonArray(),
                    "workoutDefinition", null, "drills", new JsonArray(), "shotDetails", locationList(locations),
                    "shotZoneDetails", new JsonArray(), "multiplayerWorkoutId", groupId);
            uploads.add(u);
            workoutMessage(a, u);
            players.add(obj("user", userJson(a), "workout", obj("workoutId", u.id,
                    "freethrowMakes", split[0], "freethrowAttempts", split[1], "threeptMakes", split[2],
                    "threeptAttempts", split[3], "fieldgoalMakes", split[4], "fieldgoalAttempts", split[5],
                    "points", (int) num(shooter, "points"), "shotDetails", locationList(locations))));
        }
        JsonObject group = obj("multiplayerWorkoutId", groupId, "tsStart", tsStart, "tsEnd", tsStart + duration * 1000,
                "courtTime", duration, "playerData", players);
        multiplayerGroups.put(groupId, group);
        return group;
    }

    /**
     * Sends a stored result to teams the caller plays on; each team keeps it and its coach gets an
     * alert. Answers a JSON boolean.
     */
    private Object sendResults(Call c) throws Fail {
        Upload sent = null;
        for (Upload u : uploads) {
            if (u.id.equals(c.arg(0))) {
                sent = u;
            }
        }
        if (sent == null) {
            throw new Fail(404, "No workout " + c.arg(0));
        }
        List<Team> to = new ArrayList<>();
        for (JsonElement id : array(c.json().getAsJsonObject(), "teamIdList")) {
            Team t = teams.get(id.getAsLong());
            if (t == null || !t.players.contains(c.user.id)) {
                return new JsonPrimitive(false);
            }
            to.add(t);
        }
        for (Team t : to) {
            teamResults.computeIfAbsent(t.id, k -> new ArrayList<>()).add(sent.id);
            Long coach = teamCoaches.get(t.id);
            if (coach != null) {
                resultAlert(accounts.get(coach), c.user, sent, displayName(c.user) + " wants you to see the results of "
                        + sent.name + ", sent to " + t.name + ".");
            }
        }
        return new JsonPrimitive(!to.isEmpty());
    }

    /**
     * Alerts the coaches of the teams the uploader plays on to a new result (the alerts list
     * splits each text at "wants").
     */
    private void coachAlerts(Account a, Upload u) {
        for (Team t : teams.values()) {
            Long coach = teamCoaches.get(t.id);
            if (coach != null && coach != a.id && t.players.contains(a.id)) {
                resultAlert(accounts.get(coach), a, u, displayName(a) + " wants you to see the results of " + u.name + " ("
                        + t.name + "): " + num(u.summary, "makeCount") + " of " + num(u.summary, "attemptCount") + " shots made.");
            }
        }
    }

    private void resultAlert(Account to, Account about, Upload u, String text) {
        Message m = new Message();
        m.seq = (int) ++sequence;
        m.id = "a" + m.seq;
        m.userId = to.id;
        m.tsCreated = System.currentTimeMillis();
        m.group = "WORKOUT_RESULTS";
        m.text = text;
        m.data = obj("userId", about.id, "userName", about.userName, "likes", new JsonArray(), "isLiked", false,
                "workoutId", u.id, "isShootAround", u.shootAround, "isShotMap", false, "createdbyApp", "QUAVITOR");
        m.fieldActions.add(displayName(about), obj("action", "USER", "userId", about.id, "userName", about.userName));
        if (u.workoutDefinitionId != 0) {
            m.fieldActions.add(u.name, obj("action", "WORKOUTDEFINITION", "workoutDefinitionId", u.workoutDefinitionId, "workoutId", u.id));
        } else if (u.drillDefinitionId != null) {
            m.fieldActions.add(u.name, obj("action", "DRILLDEFINITION", "drillDefinitionId", u.drillDefinitionId, "workoutId", u.id));
        }
        alerts.add(m);
    }

    /**
     * WorkoutDrillHistoryPerformance of the user's uploads of one definition: each run oldest
     * first, the best and the worst by shooting percentage (both null without history).
     */
    private Object performance(Call c, Predicate<Upload> definition) throws Fail {
        Account a = managed(c, c.arg(0));
        JsonArray history = new JsonArray();
        JsonObject high = null;
        JsonObject low = null;
        for (Upload u : uploads) {
            if (u.userId != a.id || u.shootAround || !definition.test(u)) {
                continue;
            }
            JsonObject s = u.summary;
            int makes = (int) num(s, "makeCount");
            int attempts = (int) num(s, "attemptCount");
            float percentage = attempts == 0 ? 0 : 100f * makes / attempts;
            JsonObject run = obj("dateOccurred", u.tsStart, "makeCount", makes, "attemptCount", attempts,
                    "shootingPercentage", percentage, "points", s.get("points"), "courtTime", s.get("courtTime"));
            history.add(run);
            if (high == null || percentage > high.get("shootingPercentage").getAsFloat()) {
                high = run;
            }
            if (low == null || percentage < low.get("shootingPercentage").getAsFloat()) {
                low = run;
            }
        }
        return obj("highScore", high, "lowScore", low, "history", history);
    }

    /**
     * The end-of-workout banner (InfoBanner): what the finished session adds to the player's
     * uploaded total of makes. A text banner: its action is not LOADIMAGE, so it opens nothing.
     */
    private Object endBanner(Call c) throws Fail {
        JsonObject results = c.json().getAsJsonObject();
        long makes = num(results, "makeCount");
        for (Upload u : uploadsOf(c.user, x -> true)) {
            makes += num(u.summary, "makeCount");
        }
        return obj("imagePath", null, "message", num(results, "makeCount") + " of " + num(results, "attemptCount")
                + " made. " + makes + " makes in all.", "action", "NONE", "actionValue", null);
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

    // ---------------------------------------------------------------- team practices and games

    /**
     * One shot that a team's court hardware recorded in a practice or game: where (court
     * coordinates in tenths, as the team API sends them, and the court zone), its worth (1 for a
     * free throw, 2 or 3) and whether it went in.
     */
    public static class TeamShot {
        final int x;
        final int y;
        final int zone;
        final int points;
        final boolean make;

        public TeamShot(int x, int y, int zone, int points, boolean make) {
            this.x = x;
            this.y = y;
            this.zone = zone;
            this.points = points;
            this.make = make;
        }
    }

    private static class TeamEvent {
        String id;
        boolean game;
        long teamId;
        long opponentTeamId;
        long start;
        long end;
        final Map<Long, List<TeamShot>> shots = new LinkedHashMap<>();
    }

    private static final String SESSION_TYPE = "SHOOTING";
    private static final String[] STAT_KEYS = {"FG", "FGA", "FG3", "FGA3", "FT", "FTA", "PTS",
            "OFFENSIVE_REB", "DEFENSIVE_REB", "REB", "TO", "STL", "AST", "DIST", "PER"};
    private final List<TeamEvent> teamEvents = new ArrayList<>();

    /**
     * Records a team practice (which the team's court hardware would upload) with each player's
     * shots by user name; each player gets a PRACTICE_RESULTS feed message. Returns the practice id.
     */
    public synchronized String addPractice(long teamId, long startTimestamp, long endTimestamp, Map<String, List<TeamShot>> shotsByPlayer) {
        return addTeamEvent(false, teamId, 0, startTimestamp, endTimestamp, shotsByPlayer);
    }

    /**
     * Records a game of a team against another stored team, with the shots of the players of
     * both sides by user name; the scores are the points of each side's players. Each player gets
     * a GAME_RESULTS feed message. Returns the game id.
     */
    public synchronized String addGame(long teamId, long opponentTeamId, long startTimestamp, long endTimestamp, Map<String, List<TeamShot>> shotsByPlayer) {
        return addTeamEvent(true, teamId, opponentTeamId, startTimestamp, endTimestamp, shotsByPlayer);
    }

    private String addTeamEvent(boolean game, long teamId, long opponentTeamId, long start, long end, Map<String, List<TeamShot>> shotsByPlayer) {
        TeamEvent e = new TeamEvent();
        e.id = (game ? "g" : "p") + (++sequence);
        e.game = game;
        e.teamId = teamId;
        e.opponentTeamId = opponentTeamId;
        e.start = start;
        e.end = end;
        for (Map.Entry<String, List<TeamShot>> player : shotsByPlayer.entrySet()) {
            e.shots.put(byName(player.getKey()).id, new ArrayList<>(player.getValue()));
        }
        teamEvents.add(e);
        if (game) {
            for (long pid : e.shots.keySet()) {
                Account a = accounts.get(pid);
                Message m = message(a, "GAME_RESULTS", displayName(a) + " played " + teams.get(teamId).name + " " + score(e, teamId)
                        + " : " + score(e, opponentTeamId) + " " + teams.get(opponentTeamId).name + ".");
                m.data.addProperty("homeTeamId", teamId);
                m.data.addProperty("visitorTeamId", opponentTeamId);
                m.fieldActions.add("eventId", obj("eventId", e.id));
            }
        } else {
            for (Map.Entry<Long, List<TeamShot>> player : e.shots.entrySet()) {
                Account a = accounts.get(player.getKey());
                int made = 0;
                for (TeamShot s : player.getValue()) {
                    made += s.make ? 1 : 0;
                }
                Message m = message(a, "PRACTICE_RESULTS", displayName(a) + " practiced with " + teams.get(teamId).name + ": "
                        + made + " of " + player.getValue().size() + " shots made.");
                m.data.addProperty("teamId", teamId);
                m.fieldActions.add("eventId", obj("eventId", e.id));
            }
        }
        return e.id;
    }

    private Team teamOf(Call c) throws Fail {
        Team t = teams.get(parseLong(c.param("teamId")));
        if (t == null || !t.players.contains(c.user.id)) {
            throw new Fail(404, "No team " + c.param("teamId"));
        }
        return t;
    }

    /** The team's events of this kind (newest first), within from..to when the query gives them. */
    private List<TeamEvent> eventsOf(Call c, Team t, boolean game) throws Fail {
        long from = c.param("from") == null ? Long.MIN_VALUE : parseLong(c.param("from"));
        long to = c.param("to") == null ? Long.MAX_VALUE : parseLong(c.param("to"));
        String sessionType = c.param("sessionType");
        List<TeamEvent> result = new ArrayList<>();
        for (TeamEvent e : teamEvents) {
            if (e.game == game && (e.teamId == t.id || e.opponentTeamId == t.id) && e.start >= from && e.start <= to
                    && (sessionType == null || game || sessionType.equals(SESSION_TYPE))) {
                result.add(0, e);
            }
        }
        return result;
    }

    private TeamEvent event(String id, boolean game) throws Fail {
        for (TeamEvent e : teamEvents) {
            if (e.id.equals(id) && e.game == game) {
                return e;
            }
        }
        throw new Fail(404, "No " + (game ? "game " : "practice ") + id);
    }

    /** The players of the team (and the asked-for player, if given) who shot in the event. */
    private List<Long> playersIn(TeamEvent e, Team t, Call c) throws Fail {
        Long only = c.param("playerId") == null ? null : parseLong(c.param("playerId"));
        List<Long> result = new ArrayList<>();
        for (Long pid : e.shots.keySet()) {
            if (t.players.contains(pid) && (only == null || only.equals(pid))) {
                result.add(pid);
            }
        }
        return result;
    }

    /** Sums of the stat keys over these shots, divided by events (1 for totals). */
    private static JsonObject statsOf(List<TeamShot> shots, int events) {
        float[] v = new float[STAT_KEYS.length];
        for (TeamShot s : shots) {
            int made = s.make ? 1 : 0;
            if (s.points == 1) {
                v[4] += made;
                v[5]++;
            } else {
                v[0] += made;
                v[1]++;
                if (s.points == 3) {
                    v[2] += made;
                    v[3]++;
                }
            }
            v[6] += made * s.points;
        }
        JsonObject stats = new JsonObject();
        for (int i = 0; i < STAT_KEYS.length; i++) {
            stats.addProperty(STAT_KEYS[i], v[i] / Math.max(events, 1));
        }
        return stats;
    }

    private int score(TeamEvent e, long teamId) {
        Team t = teams.get(teamId);
        int points = 0;
        for (Map.Entry<Long, List<TeamShot>> player : e.shots.entrySet()) {
            if (t != null && t.players.contains(player.getKey())) {
                points += (int) statsOf(player.getValue(), 1).get("PTS").getAsFloat();
            }
        }
        return points;
    }

    /** A player's entry of one event: its stats (stats and totalStats alike) and what the lists show of it. */
    private JsonObject eventEntry(TeamEvent e, Team t, long pid) {
        JsonObject stats = statsOf(e.shots.get(pid), 1);
        JsonObject entry = obj("pid", pid, "tid", t.id, "stats", stats, "totalStats", stats);
        if (e.game) {
            long opponent = e.teamId == t.id ? e.opponentTeamId : e.teamId;
            Team o = teams.get(opponent);
            entry.addProperty("gid", e.id);
            entry.addProperty("teamName", t.name);
            entry.addProperty("opponentTeamId", opponent);
            entry.addProperty("opponentTeamName", o == null ? null : o.name);
            entry.addProperty("teamScore", score(e, t.id));
            entry.addProperty("opponentTeamScore", score(e, opponent));
            entry.addProperty("gameStartTimestamp", e.start);
        } else {
            entry.addProperty("prid", e.id);
            entry.addProperty("practiceStartTimestamp", e.start);
        }
        return entry;
    }

    /** Each player's per-event average (stats) and sum (totalStats) over the team's events in the range. */
    private Object rangeScores(Call c, boolean game) throws Fail {
        Team t = teamOf(c);
        Map<Long, List<TeamShot>> shots = new LinkedHashMap<>();
        Map<Long, Integer> events = new HashMap<>();
        for (TeamEvent e : eventsOf(c, t, game)) {
            for (long pid : playersIn(e, t, c)) {
                shots.computeIfAbsent(pid, k -> new ArrayList<>()).addAll(e.shots.get(pid));
                events.merge(pid, 1, Integer::sum);
            }
        }
        JsonArray stats = new JsonArray();
        for (Map.Entry<Long, List<TeamShot>> player : shots.entrySet()) {
            stats.add(obj("pid", player.getKey(), "tid", t.id, "stats", statsOf(player.getValue(), events.get(player.getKey())),
                    "totalStats", statsOf(player.getValue(), 1)));
        }
        return raw(200, obj("stats", stats));
    }

    /** The player's entry of each of the team's events that they shot in, newest first. */
    private Object historyScores(Call c, boolean game) throws Fail {
        Team t = teamOf(c);
        JsonArray stats = new JsonArray();
        for (TeamEvent e : eventsOf(c, t, game)) {
            for (long pid : playersIn(e, t, c)) {
                stats.add(eventEntry(e, t, pid));
            }
        }
        return raw(200, obj("stats", stats));
    }

    /** The box score of one event: an entry for each of the team's players in it. */
    private Object eventScores(Call c, boolean game) throws Fail {
        Team t = teamOf(c);
        TeamEvent e = event(c.arg(0), game);
        JsonArray stats = new JsonArray();
        for (long pid : playersIn(e, t, c)) {
            stats.add(eventEntry(e, t, pid));
        }
        return raw(200, obj("stats", stats));
    }

    /** The shots of the team's players in one event or in the range ("stats" first, as the app streams it). */
    private Object teamShots(Call c, boolean game, String eventId) throws Fail {
        Team t = teamOf(c);
        JsonArray stats = new JsonArray();
        for (TeamEvent e : eventId != null ? List.of(event(eventId, game)) : eventsOf(c, t, game)) {
            for (long pid : playersIn(e, t, c)) {
                List<TeamShot> shots = e.shots.get(pid);
                for (int i = 0; i < shots.size(); i++) {
                    TeamShot s = shots.get(i);
                    stats.add(obj("hsx", s.x, "hsy", s.y, "z", s.zone, "st", s.make ? "MAKE" : "MISS",
                            "t", e.start + (e.end - e.start) * i / shots.size(), "pid", pid));
                }
            }
        }
        return raw(200, obj("stats", stats));
    }

    private Object completedGames(Call c) throws Fail {
        Team t = teamOf(c);
        JsonArray games = new JsonArray();
        for (TeamEvent e : eventsOf(c, t, true)) {
            games.add(obj("id", e.id, "startTimestamp", e.start, "endTimestamp", e.end));
        }
        return raw(200, obj("games", games));
    }

    private Object gameInfo(Call c) throws Fail {
        TeamEvent e = event(c.arg(0), true);
        Team home = teams.get(e.teamId);
        Team visitor = teams.get(e.opponentTeamId);
        return raw(200, obj("id", e.id, "startTimestamp", e.start, "endTimestamp", e.end, "sessions", new JsonArray(),
                "team1Id", e.teamId, "team2Id", e.opponentTeamId, "team1Name", home.name,
                "team2Name", visitor == null ? null : visitor.name, "team1JerseyColor", "WHITE", "team2JerseyColor", "BLACK",
                "team1Score", score(e, e.teamId), "team2Score", score(e, e.opponentTeamId),
                "facilityId", null, "courtId", null, "tournamentId", null));
    }

    private Object practiceInfo(Call c) throws Fail {
        TeamEvent e = event(c.arg(0), false);
        JsonArray playerIds = new JsonArray();
        e.shots.keySet().forEach(playerIds::add);
        JsonObject session = obj("sessionId", e.id + "-1", "name", "Shooting", "startTimestamp", e.start,
                "endTimestamp", e.end, "practiceId", e.id, "facilityId", null, "courtId", null, "drillDefinitionId", null,
                "teams", GSON.toJsonTree(List.of(obj("id", e.teamId, "playerIds", playerIds))), "type", SESSION_TYPE);
        return raw(200, obj("practiceId", e.id, "teamId", e.teamId, "state", "COMPLETED", "startTimestamp", e.start,
                "endTimestamp", e.end, "practiceDefinitionId", null, "sessions", GSON.toJsonTree(List.of(session))));
    }

    /** The team's players as [Player] (v2, enveloped). */
    private Object teamPlayers(Call c) throws Fail {
        Team t = found(teams.get(c.num(0)));
        JsonArray result = new JsonArray();
        for (long id : t.players) {
            Account a = accounts.get(id);
            result.add(obj("user", obj("id", a.id, "userName", a.userName, "email", a.email, "firstName", a.firstName,
                    "lastName", a.lastName, "gender", a.gender, "position", a.position, "jerseyNumber", a.jerseyNumber,
                    "imageProfilePath", a.imageProfilePath), "playerPosition", a.position, "jerseyNumber", a.jerseyNumber));
        }
        return result;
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
        // Nobody can follow themself: the viewer's own follow messages come as plain activity.
        String group = m.userId == viewer.id && "USER_ACTIVITY_CANFOLLOW".equals(m.group) ? "USER_ACTIVITY" : m.group;
        return obj("id", m.id, "tsCreated", m.tsCreated, "messageId", m.seq, "messageType", 0,
                "imagePath", accounts.get(m.userId).imageProfilePath, "message_secondary", null, "message", m.text,
                "fieldActions", m.fieldActions, "messageGroup", group, "messageData", data);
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

    // ---------------------------------------------------------------- virtual camps

    private final Map<Long, Camp> camps = new LinkedHashMap<>();
    /** Upload id to the camp assignment it was done for. */
    private final Map<String, JsonObject> campUploads = new HashMap<>();

    /**
     * Creates a virtual camp (which its host would do on the coaches' side); returns its id.
     */
    public synchronized long createCamp(String campName, String hostUserName) {
        Camp camp = new Camp();
        camp.id = ++sequence;
        camp.name = campName;
        camp.hostId = byName(hostUserName).id;
        camps.put(camp.id, camp);
        return camp.id;
    }

    /**
     * Registers a player for a camp, at the age given on the registration form.
     */
    public synchronized void joinCamp(long campId, String userName, int age) {
        camps.get(campId).members.put(byName(userName).id, age);
    }

    /**
     * Assigns a workout (drill id null) or a drill (workout id 0) to the camp's members, as its host
     * would: each member gets a feed message and an alert that link to the camp. Returns the
     * schedule id.
     */
    public synchronized String assignToCamp(long campId, long workoutDefinitionId, String drillDefinitionId, long dateToComplete) {
        Camp camp = camps.get(campId);
        JsonObject definition = drillDefinitionId != null ? drills.get(drillDefinitionId) : workoutDefinitions.get(workoutDefinitionId);
        String scheduleId = "s" + (++sequence);
        camp.assignments.add(obj("scheduleId", scheduleId, "teamId", 0, "teamName", camp.name,
                "name", definition.get("name"), "description", definition.get("description"), "imagePath", null,
                "workoutDefinitionId", workoutDefinitionId, "drillDefinitionId", drillDefinitionId,
                "dateToComplete", dateToComplete, "virtualCampId", camp.id));
        Account host = accounts.get(camp.hostId);
        for (long memberId : camp.members.keySet()) {
            String text = displayName(host) + " assigned " + str(definition, "name") + " in the virtual camp " + camp.name + ".";
            Message m = message(accounts.get(memberId), "ASSIGNED_VIRTUAL_CAMP_WORKOUT", text);
            m.personal = true;
            m.data.addProperty("virtualCampId", camp.id);
            m.fieldActions.add(camp.name, obj("action", "ASSIGNEDVIRTUALCAMPWORKOUT", "virtualCampId", camp.id));
            alerts.add(m);
        }
        return scheduleId;
    }

    /** Notes the camp assignment an upload was done for (its "assignedWorkoutDrill"). */
    private void campResult(Upload u, JsonObject body) {
        JsonElement assignment = body.get("assignedWorkoutDrill");
        if (assignment != null && assignment.isJsonObject() && num(assignment.getAsJsonObject(), "virtualCampId") > 0) {
            campUploads.put(u.id, assignment.getAsJsonObject());
        }
    }

    private Camp camp(Call c) throws Fail {
        Camp camp = camps.get(c.num(0));
        if (camp == null || !camp.members.containsKey(c.user.id) && camp.hostId != c.user.id) {
            throw new Fail(404, "No camp " + c.arg(0));
        }
        return camp;
    }

    /** The camp's uploads of one user (any when userId is 0), newest first. */
    private List<Upload> campUploadsOf(Camp camp, long userId) {
        List<Upload> result = new ArrayList<>();
        for (Upload u : uploads) {
            JsonObject a = campUploads.get(u.id);
            if (a != null && num(a, "virtualCampId") == camp.id && (userId == 0 || u.userId == userId)) {
                result.add(0, u);
            }
        }
        return result;
    }

    /** The name of the camp assignment an upload was done for, found by the scheduleId the app sends. */
    private String assignmentName(Camp camp, Upload u) {
        String scheduleId = str(campUploads.get(u.id), "scheduleId");
        for (JsonObject a : camp.assignments) {
            if (str(a, "scheduleId").equals(scheduleId)) {
                return str(a, "name");
            }
        }
        return null;
    }

    /** What the caller has still to do in the camp, with each definition in full. */
    private Object campAssigned(Call c) throws Fail {
        Camp camp = camp(c);
        Set<String> done = new LinkedHashSet<>();
        for (Upload u : campUploadsOf(camp, c.user.id)) {
            done.add(str(campUploads.get(u.id), "scheduleId"));
        }
        JsonArray result = new JsonArray();
        for (JsonObject a : camp.assignments) {
            if (done.contains(str(a, "scheduleId"))) {
                continue;
            }
            JsonObject detail;
            if (str(a, "drillDefinitionId") != null) {
                JsonObject drill = drills.get(str(a, "drillDefinitionId"));
                JsonArray one = new JsonArray();
                one.add(drill);
                detail = obj("id", 0, "name", drill.get("name"), "description", drill.get("description"), "drillCount", 1,
                        "drillDefinitionDetail", one);
            } else {
                detail = workoutDefinitions.get(num(a, "workoutDefinitionId"));
            }
            result.add(obj("assignedWorkoutDrill", a, "workoutDrillDefinitionDetail", detail));
        }
        return result;
    }

    /** The caller's own camp results as WorkoutDrillHistory, newest first (limit, offset). */
    private Object campHistory(Call c) throws Fail {
        List<JsonElement> result = new ArrayList<>();
        for (Upload u : campUploadsOf(camp(c), c.user.id)) {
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

    /** The leaderboard's name filter: the names of the camp's assignments. */
    private Object campFilters(Call c) throws Fail {
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject a : camp(c).assignments) {
            names.add(str(a, "name"));
        }
        JsonArray result = new JsonArray();
        names.forEach(result::add);
        return result;
    }

    /** A member's camp results as WorkoutResultsSummary, newest first, for one assignment name if given. */
    private Object campUserHistory(Call c) throws Fail {
        Camp camp = camp(c);
        JsonArray result = new JsonArray();
        for (Upload u : campUploadsOf(camp, c.num(1))) {
            if (c.param("name") == null || c.param("name").equals(assignmentName(camp, u))) {
                result.add(u.summary);
            }
        }
        return result;
    }

    /**
     * Members ranked by their best result (makes, then percentage) for the named assignment, among
     * results of the entry type (MANUAL, SENSORS) by members of the age range ("12-17") asked for.
     */
    private Object campLeaderboard(Call c) throws Fail {
        Camp camp = camp(c);
        String name = c.param("name");
        String age = c.param("age");
        String entryType = c.param("entryType");
        Map<Long, JsonObject> best = new LinkedHashMap<>();
        for (Upload u : campUploadsOf(camp, 0)) {
            Integer memberAge = camp.members.get(u.userId);
            boolean manual = bool(u.summary, "isManualEntry");
            if (memberAge == null || name != null && !name.equals(assignmentName(camp, u))
                    || "MANUAL".equals(entryType) && !manual || "SENSORS".equals(entryType) && manual) {
                continue;
            }
            if (age != null && age.matches("\\d+-\\d+")) {
                String[] range = age.split("-");
                if (memberAge < Integer.parseInt(range[0]) || memberAge > Integer.parseInt(range[1])) {
                    continue;
                }
            }
            int makes = (int) num(u.summary, "makeCount");
            int attempts = (int) num(u.summary, "attemptCount");
            JsonObject row = best.get(u.userId);
            if (row == null || makes > num(row, "makeCount")
                    || makes == num(row, "makeCount") && makes * num(row, "attemptCount") > num(row, "makeCount") * (long) attempts) {
                Account a = accounts.get(u.userId);
                best.put(u.userId, obj("user", obj("id", a.id, "userName", a.userName, "firstName", a.firstName,
                        "lastName", a.lastName, "jerseyNumber", a.jerseyNumber, "imageProfilePath", a.imageProfilePath),
                        "makeCount", makes, "attemptCount", attempts, "percentage", attempts == 0 ? 0f : (float) makes / attempts, "rank", 0));
            }
        }
        List<JsonElement> ranked = new ArrayList<>(best.values());
        ranked.sort((x, y) -> {
            JsonObject a = x.getAsJsonObject();
            JsonObject b = y.getAsJsonObject();
            int byMakes = Long.compare(num(b, "makeCount"), num(a, "makeCount"));
            return byMakes != 0 ? byMakes : Float.compare(b.get("percentage").getAsFloat(), a.get("percentage").getAsFloat());
        });
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).getAsJsonObject().addProperty("rank", i + 1);
        }
        int limit = (int) c.num(1);
        int offset = (int) c.num(2);
        return obj("hostUser", best.get(camp.hostId), "currentUser", best.get(c.user.id),
                "leaders", obj("total", ranked.size(), "limit", limit, "offset", offset, "players", page(ranked, offset, limit)));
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

    // ---------------------------------------------------------------- analytics collector

    private final Map<String, List<JsonObject>> analytics = new HashMap<>();

    /**
     * The records the analytics collector got on this endpoint ("track", "engage", "groups"), in order.
     */
    public synchronized List<JsonObject> getAnalytics(String endpoint) {
        return new ArrayList<>(analytics.getOrDefault(endpoint, new ArrayList<>()));
    }

    /**
     * Mixpanel's batch upload: the form field "data" holds a JSON array of records (base64 in older
     * SDKs); each is kept, and the reply is Mixpanel's "1" for a batch taken.
     */
    private Object collect(Call c, String endpoint) throws Fail {
        String data = c.form().get("data");
        if (data == null) {
            throw new Fail(400, "No data");
        }
        String text = data.trim().startsWith("[") ? data
                : new String(java.util.Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
        List<JsonObject> records = analytics.computeIfAbsent(endpoint, k -> new ArrayList<>());
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            records.add(e.getAsJsonObject());
        }
        return new Raw(200, "text/plain", "1\n".getBytes(StandardCharsets.UTF_8));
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
        String scheduleId;
        long userId;
        boolean shootAround;
        long tsStart;
        long workoutDefinitionId;
        String drillDefinitionId;
        String name;
        JsonObject summary;
    }

    private static class Camp {
        long id;
        String name;
        long hostId;
        /** Member id to the age given at registration. */
        final Map<Long, Integer> members = new LinkedHashMap<>();
        final List<JsonObject> assignments = new ArrayList<>();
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
