/*
 * Downloads pulse-check questions on a background thread and saves them locally, keeping an entity
 * id in shared preferences between calls. The request carries the caller's cookie, the application
 * key and the stored id. When the status code is "200", the response is parsed twice: once as an
 * assigned-question list and once as a created-question list. Each list is saved through the
 * database handler together with the guids already stored. After each save, the stored id may be
 * advanced to that list's entity id.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.GarvezoDatabaseHandler;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

public class DownloadPulseCheckQuestionsAsycTask {

	GarvezoDatabaseHandler garvezoDatabaseHandler;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editSharedPreferences;

	public void getPulseCheckQuestionsData(final Context context, final String cookieVal,
			final String applicationKeyVal) {

		// Mode 0 is MODE_PRIVATE. These fields are set before the task starts because
		// doInBackground reads them.
		sharedPreferences = context.getSharedPreferences("garvezo", 0);
		editSharedPreferences = sharedPreferences.edit();

		garvezoDatabaseHandler = new GarvezoDatabaseHandler(context);

		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... param) {

				String response = "";
				try {
					System.out.println("Entity id??"
							+ sharedPreferences.getInt("pulse_check_question", 0));

					// The stored id defaults to 0 if it was never saved.
					response = WebServiceUtil.callWebServicePulseCheckQuestion(cookieVal, applicationKeyVal,
							sharedPreferences.getInt("pulse_check_question", 0));

					// The status comes from WebServiceUtil.responseMessageCode, not from the
					// returned string.
					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {

						try {
							if (JSONUtil.parseJSONAssignedQuestionList(response) != null) {
								List<String> assignedQuestionGuids = garvezoDatabaseHandler.getPulseCheckAssignedQuestionGuids();
								
								garvezoDatabaseHandler.insertPulseCheckAssignedQuestions(JSONUtil.parseJSONAssignedQuestionList(response).getList(), assignedQuestionGuids);
								
								// Any positive assigned id overwrites the stored one, even if
								// smaller. For example, stored 50 and assigned 30 leaves 30.
								if (JSONUtil.parseJSONAssignedQuestionList(response).getEntityId().intValue() > 0) {
									editSharedPreferences.putInt(
											"pulse_check_question",
											JSONUtil.parseJSONAssignedQuestionList(response).getEntityId()).commit();
								}
							}
							// This runs after the assigned block, so the check in
							// insertPulseCheckQuestionData compares against the id just written.
							if (JSONUtil.parseJSONCreatedQuestionList(response) != null) {
								List<String> pulseCheckQuestionGuids = garvezoDatabaseHandler.getPulseCheckQuestionGuids();
								insertPulseCheckQuestionData(response, pulseCheckQuestionGuids);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Non-success responses yield an empty result
						return "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			private void insertPulseCheckQuestionData(String response, List<String> pulseCheckQuestionGuids) {
				garvezoDatabaseHandler.insertPulseCheckQuestionData(JSONUtil.parseJSONCreatedQuestionList(response).getList(), pulseCheckQuestionGuids);
				
				// The created id is stored only if it is larger. For example, stored 10 and
				// created 12 gives 12, while created 8 leaves 10.
				if (JSONUtil.parseJSONCreatedQuestionList(response).getEntityId().intValue() > 0
						&& JSONUtil.parseJSONCreatedQuestionList(response).getEntityId().intValue() > sharedPreferences.getInt("pulse_check_question", 0)) {
					editSharedPreferences
							.putInt("pulse_check_question",
									JSONUtil.parseJSONCreatedQuestionList(response).getEntityId())
							.commit();
				}
			}

		}.execute(null, null, null);
	}
}
