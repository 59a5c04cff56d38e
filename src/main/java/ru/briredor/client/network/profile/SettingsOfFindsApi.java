/*
 * Reads and updates the user's search preferences, stored in the "preferences" object of the
 * "user/profile" resource. settingsFindsResponse runs a synchronous GET and parseSettingsFinds
 * maps the nested object into SettingsOfFindsNetwork. updateSettingsOfFinds posts the same values
 * back as multipart form fields. Both use the header, request, execute and process sequence shared
 * with ProfileApi.
 */
package ru.briredor.client.network.profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.SettingsOfFindsNetwork;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.ExecuteHelper;
import ru.briredor.client.network.tools.HeaderHelper;
import ru.briredor.client.network.tools.PHeader;
import ru.briredor.client.network.tools.PParam;
import ru.briredor.client.network.tools.PRequest;
import ru.briredor.client.network.tools.PResponse;
import ru.briredor.client.network.tools.RequestHelper;
import ru.briredor.client.network.tools.ResponseProcessor;
import ru.briredor.client.network.tools.SuccessResultProcessor;
import ru.ixtalia.tools.json.JsonHelper;

public class SettingsOfFindsApi {

    private Context appContext;
    private RequestHelper requestHelper;

    public SettingsOfFindsApi(Context appContext) {
        this.appContext = appContext;
        this.requestHelper = new RequestHelper(appContext);
    }

    /**
     * Fetches the whole profile; only its "preferences" object is used.
     */
    public SettingsOfFindsNetwork settingsFindsResponse(long languageId, String authToken) throws NetworkException{

        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        //Параметры метода, там ничего нет, но это не страшно
        PRequest request = requestHelper.createGetRequest("user/profile", headers);
        //Выполняем синхронно запрос
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<SettingsOfFindsNetwork> responseProcessor = new ResponseProcessor<>();
        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<SettingsOfFindsNetwork>() {
            @Override
            public SettingsOfFindsNetwork processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {

                return parseSettingsFinds(jsonObject);
            }
        });
    }


    private SettingsOfFindsNetwork parseSettingsFinds(JSONObject jsonObject) throws JSONException {

        // The nested object holds "lang", "sex", "age_from", "age_to" and "radius", and the values
        // below are all read from it.
        JSONObject preferences = JsonHelper.getJsonObject(jsonObject,"preferences");

        JSONArray langIdsArray = JsonHelper.getJsonArray(preferences,"lang");
        List<Long> langIds = parselangIdsArray(langIdsArray);

        JSONArray genderJSONArray = JsonHelper.getJsonArray(preferences,"sex");

        // Sex preferences arrive as an array of strings, so more than one gender can be selected.
        List<String> genderStringList = JsonHelper.jsonStringArrayToList(genderJSONArray);
        List<Gender> genderList = new ArrayList<>();

        for(int index=0; index < genderStringList.size(); index++){
            // "M" maps to Male and any other string to Female, e.g. ["M","F"] becomes [Male,
            // Female].
            if(genderStringList.get(index).equals("M")){
                genderList.add(Gender.Male);
            } else {
                genderList.add(Gender.Female);
            }
        }


        // Age bounds and radius are taken as ints with no check that ageFrom does not exceed
        // ageTo.
        int ageFrom = JsonHelper.getInt(preferences,"age_from");
        int ageTo = JsonHelper.getInt(preferences,"age_to");
        int radius = JsonHelper.getInt(preferences,"radius");


        return new SettingsOfFindsNetwork(langIds,
                genderList,
                ageFrom,
                ageTo,
                radius);
    }

    private List<Long> parselangIdsArray(JSONArray langIdsArray) throws JSONException {

        List<Long> langIdsList = new ArrayList<>();
        for (int index=0; index < langIdsArray.length(); index ++){
            langIdsList.add(langIdsArray.getLong(index));
        }
        return langIdsList;
    }



    /**
     * Each list element becomes its own parameter with a "[]" suffix, e.g. languageIds [3, 7]
     * gives two "preferences[lang][]" fields, 3 and 7. An empty list sends no field of that name,
     * while null lists fail on size(). sexPreferences are sent as raw strings, not as Gender
     * values.
     */
    public void updateSettingsOfFinds(long languageId, String authToken,
                                      int radius, List<Long> languageIds, final List<String> sexPreferences,
                                      int ageFrom, int ageTo)
                                      throws NetworkException
    {

        List<PParam> params = new ArrayList<>();

            for(int index=0; index < languageIds.size(); index ++)
            {
                params.add(new PParam("preferences[lang][]", languageIds.get(index)));
        }

            for(int index=0; index < sexPreferences.size(); index++) {

            params.add(new PParam("preferences[sex][]", sexPreferences.get(index)));
        }

        // Age bounds and radius are always sent, even when the lists are empty.
        params.add(new PParam("preferences[age_from]",ageFrom));
        params.add(new PParam("preferences[age_to]",ageTo));
        params.add(new PParam("preferences[radius]",radius));


        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        //Непосредственно запрос
        PRequest request = requestHelper.createMultipartFormDataPostRequest("user/profile", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();
        // The callback returns null and the result is discarded, so the call matters only for its
        // effect on the server.
        responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {

                return null ;
            }
        });
    }
}
