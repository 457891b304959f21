/*
 * Collects the tag sensors assigned to a user across all of the user's teams, attaches health
 * data, and reports which teams lack a player or a ball sensor. It can also assign a sensor to the
 * player on a named team. getAllUserTagSensors fetches fresh teams, requests each team's assigned
 * sensors and stamps the team name on each. It keeps only the user's sensors, matches health by
 * serial number and builds the TagSensorDataTransferee. UserTagSensorsOperation runs this for the
 * current user, and UpdateSensorTagOperation resolves a team name to its ID and PUTs the
 * assignment. Both turn checked failures into ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.model.AllTeamsModel.PlayerTeam;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.settings.TagSensor;
import com.quavitor.player.settings.TagSensorDataTransferee;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SensorsModel {

	private static final String TAG = SensorsModel.class.getSimpleName();

	/**
	 * Makes one request per team, plus one health request only when the user owns at least one
	 * sensor.
	 */
	static TagSensorDataTransferee getAllUserTagSensors(Context context, long userID)
			throws ServerResponseParseException,
			Backend.ErrorFromServer, IOException, ExpiredAccessTokenException,
			UserNotAuthorizedException, MissingPreviousAuthorizationException,
			ContentProviderCacheException,
			STModelException {
		List<PlayerTeam> allTeamsInfo = Lookup.getInstance().lookup(Model2x.class)
				.allTeamsModel.getFreshTeams(context);
		Backend backend = Lookup.getInstance().lookup(Backend.class);
		List<TagSensor> allTagSensors = new ArrayList<>();
		for (PlayerTeam team : allTeamsInfo) {
			TagSensor[] teamTagSensors = getSensorsForSpecifiedTeamByTeamId(backend, team.teamId);
			// Null when a team's response has no "assigned" array, since Gson returns null for a
			// null element. That team is then skipped.
			if (teamTagSensors == null) continue;
			// Sensors are matched to teams by this name later on, so the stamping must happen
			// before the transferee is built.
			appendTeamNameInTeamTagSensors(teamTagSensors, team.teamName);
			Collections.addAll(allTagSensors, teamTagSensors);
		}
		Log.d(TAG, "All teams tag sensors is : " + allTagSensors.toString() + ", user id is : " + userID);
		List<TagSensor> allUserTagSensors = getOnlyUserSensors(allTagSensors, userID);

		// With no user sensors there is nothing to attach health to, so the health request is
		// skipped.
		if (!allUserTagSensors.isEmpty()) {
			TagSensor.TagSensorHealth[] sensorHealths =
					getHealthForUserSensors(backend, userID);
			// Null when the health response is JSON null; the sensors then keep no health data.
			if (sensorHealths != null) {
				allUserTagSensors = setHealthForUserSensorsBySerialNumber(allUserTagSensors, sensorHealths);
			}
		}

		Log.d(TAG, "All user tag sensors, is : " + allUserTagSensors.toString());
		TagSensorDataTransferee allUserTagSensorsData =
				getTagSensorTransfereeWithListOfTeams(allUserTagSensors, allTeamsInfo);
		// The constructor takes only the two team-name lists, so the sensor list is set
		// afterwards.
		allUserTagSensorsData.setUserSensors(allUserTagSensors);
		Log.d(TAG, "Sensor data transferee, is : " + allUserTagSensorsData.toString());
		return allUserTagSensorsData;
	}

	public static class UserTagSensorsOperation implements ModelOperation<TagSensorDataTransferee> {

		@Override
		public TagSensorDataTransferee perform(Context context) throws ModelOperationException {
			Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
			try {
				return getAllUserTagSensors(context, model2x.user.getUserID(context));
			} catch (ServerResponseParseException | Backend.ErrorFromServer | IOException
					| UserNotAuthorizedException | ContentProviderCacheException
					| MissingPreviousAuthorizationException | STModelException e) {
				throw new ModelOperationException(e);
			}
		}
	}

	public static class UpdateSensorTagOperation implements ModelOperation<JsonObject> {
		private String sensorId;
		private String teamName;

		public UpdateSensorTagOperation(String teamName, String sensorId) {
			this.sensorId = sensorId;
			this.teamName = teamName;
		}

		@Override
		public JsonObject perform(Context context) throws ModelOperationException {
			Backend backend = Lookup.getInstance().lookup(Backend.class);
			Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
			try {
				List<PlayerTeam> allTeamsInfo = Lookup.getInstance().lookup(Model2x.class)
						.allTeamsModel.getFreshTeams(context);
				// -1 marks "not found". The loop does not stop at a match, so with duplicate names
				// the last team wins. For example, teams [A:5, A:9] give 9.
				long teamId = -1;
				for (PlayerTeam team : allTeamsInfo) {
					if (teamName.equals(team.teamName))
						teamId = team.teamId;
				}
				if (teamId == -1) {
					// This ModelOperationException is not in the catch list below, so it
					// propagates unchanged.
					throw new ModelOperationException(new Throwable("Can't find team id for: " + teamName));
				}
				// The current user's ID is sent as the playerId in the assignment request.
				return updateSensor(backend, model2x.user.getUserID(context), teamId, sensorId);
			} catch (ServerResponseParseException | Backend.ErrorFromServer | IOException
					| UserNotAuthorizedException | STModelException | ContentProviderCacheException
					| MissingPreviousAuthorizationException e) {
				throw new ModelOperationException(e);
			}
		}
	}

	private static TagSensor[] getSensorsForSpecifiedTeamByTeamId(Backend backend, Long teamId)
			throws ServerResponseParseException,
			Backend.ErrorFromServer, IOException, ExpiredAccessTokenException,
			UserNotAuthorizedException, MissingPreviousAuthorizationException {
		JsonElement teamTagSensors = backend.getTeamAPIJSONNew(SensorsModel.class, "team/v1/api/sensors?teamId=%d", teamId);
		// Only the "assigned" array is read. getAsJsonObject throws IllegalStateException if the
		// response is not a JSON object.
		return GsonHolder.getGSONInstance().fromJson(
				teamTagSensors.getAsJsonObject().getAsJsonArray("assigned"), TagSensor[].class);
	}

	private static JsonObject updateSensor(Backend backend, Long playerId, Long teamId, String sensorId) throws
			ServerResponseParseException, Backend.ErrorFromServer, IOException,
			UserNotAuthorizedException, MissingPreviousAuthorizationException {
		// Assigns the sensor with the given serial number to the player on the given team through
		// a PUT with query parameters. The reply must be a JSON object.
		JsonElement response = backend.putTeamAPIJSONNew(SensorsModel.class, "team/v1/api/sensors?teamId=%d&serialNumber=%s&playerId=%d", teamId, sensorId, playerId);
		return response.getAsJsonObject();
	}

	/**
	 * Mutates the sensors in place; the returned array is the same one passed in.
	 */
	private static TagSensor[] appendTeamNameInTeamTagSensors(TagSensor[] teamTagSensors,
															  String teamName) {
		for (TagSensor teamTagSensor : teamTagSensors) {
			teamTagSensor.setTeamName(teamName);
		}
		return teamTagSensors;
	}

	/**
	 * Keeps sensors whose assigned owner has this user ID, and sensors with no owner are dropped.
	 */
	private static List<TagSensor> getOnlyUserSensors(List<TagSensor> allTagSensors, long userID) {
		List<TagSensor> allUserTagSensors = new ArrayList<>();
		for (TagSensor tagSensor : allTagSensors) {
			TagSensor.TagSensorOwner assignedUser = tagSensor.getAssigned();
			if (assignedUser != null && assignedUser.getUserId() == userID)
				allUserTagSensors.add(tagSensor);
		}
		return allUserTagSensors;
	}

	private static TagSensor.TagSensorHealth[] getHealthForUserSensors(Backend backend, long userID)
			throws ServerResponseParseException, Backend.ErrorFromServer, IOException,
			ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
		JsonElement jsonHealth =
				backend.getTeamAPIJSONNew(SensorsModel.class, "team/v1/api/sensors/health?playerId=%d", userID);
		return GsonHolder.getGSONInstance().fromJson(
				jsonHealth, TagSensor.TagSensorHealth[].class);
	}

	/**
	 * A sensor matches a health entry when its ID equals String.valueOf(sn), so sn 1234 matches ID
	 * "1234". A null or empty ID is skipped. If several entries match, the last one applied stays.
	 * The same list is returned after mutation.
	 */
	private static List<TagSensor> setHealthForUserSensorsBySerialNumber(List<TagSensor> allUserTagSensors,
																		TagSensor.TagSensorHealth[] healths) {
		for (TagSensor tagSensor : allUserTagSensors) {
			String id = tagSensor.getId();
			if (id == null || id.isEmpty()) continue;
			for (TagSensor.TagSensorHealth health : healths) {
				if (id.equals(String.valueOf(health.getSn()))) {
					tagSensor.setSensorHealth(health);
				}
			}
		}
		return allUserTagSensors;
	}

	/**
	 * Each team is checked separately for both sensor types. For example, a team where the user
	 * has only a player sensor lands in the ball-sensor list alone, and a team with none lands in
	 * both.
	 */
	private static TagSensorDataTransferee getTagSensorTransfereeWithListOfTeams(
			List<TagSensor> tagSensorList, List<PlayerTeam> allTeamsName) {
		List<String> teamNamesWithoutPlayerSensors = new ArrayList<>();
		List<String> teamNamesWithoutBallSensors = new ArrayList<>();
		for (PlayerTeam playerTeam : allTeamsName) {
			String teamName = playerTeam.teamName;
			if (isNotFindTeamNameLinkedWithSensorBySensorType
					(tagSensorList, teamName, TagSensor.TagSensorType.LOCATION_PLAYER_SENSOR)) {
				teamNamesWithoutPlayerSensors.add(teamName);
			}
			if (isNotFindTeamNameLinkedWithSensorBySensorType
					(tagSensorList, teamName, TagSensor.TagSensorType.LOCATION_BALL_SENSOR)) {
				teamNamesWithoutBallSensors.add(teamName);
			}
		}
		return new TagSensorDataTransferee(teamNamesWithoutPlayerSensors, teamNamesWithoutBallSensors);
	}

	/**
	 * Returns true when no sensor has both this team name and a type with the same key. Types are
	 * compared by getKey rather than by enum identity, and a null team name would throw on equals.
	 */
	private static boolean isNotFindTeamNameLinkedWithSensorBySensorType(
			List<TagSensor> tagSensorList, String teamName, TagSensor.TagSensorType sensorType) {
		for (TagSensor tagSensor : tagSensorList) {
			if (teamName.equals(tagSensor.getTeamName())
					&& tagSensor.getType().getKey().equals(sensorType.getKey()))
				return false;
		}
		return true;

	}
}
