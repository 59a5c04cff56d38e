/*
 * Reads and updates the signed-in user's profile through the server's "user/profile" endpoint: GET
 * calls return secondary avatar ids, the full parsed profile or the list of photo ids, and
 * multipart POST calls change fields, upload avatars or delete photos. Each request method runs
 * the same sequence: build auth and language headers, build the request with the shared
 * RequestHelper, execute it synchronously with ExecuteHelper, and pass the response to a
 * ResponseProcessor whose anonymous SuccessResultProcessor turns the JSON body into the return
 * value. downloadImage is the exception: it fetches an absolute URL with a plain HttpURLConnection
 * and decodes the bytes into a Bitmap.
 */
package ru.briredor.client.network.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.Interest;
import ru.briredor.client.entities.profile.UserProfileNetwork;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.ExecuteHelper;
import ru.briredor.client.network.tools.FileParam;
import ru.briredor.client.network.tools.HeaderHelper;
import ru.briredor.client.network.tools.PHeader;
import ru.briredor.client.network.tools.PParam;
import ru.briredor.client.network.tools.PRequest;
import ru.briredor.client.network.tools.PResponse;
import ru.briredor.client.network.tools.RequestHelper;
import ru.briredor.client.network.tools.ResponseProcessor;
import ru.briredor.client.network.tools.SuccessResultProcessor;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.json.JsonHelper;

public class ProfileApi {

    /**
     * Passed to ExecuteHelper and ResponseProcessor on every call and used to build requestHelper.
     */
    private Context appContext;
    /**
     * Built once in the constructor and reused by every method that creates a request.
     */
    private RequestHelper requestHelper;

    public ProfileApi(Context appContext) {
        this.appContext = appContext;
        this.requestHelper = new RequestHelper(appContext);
    }

    /**
     * Holds only the server id of one extra profile photo from the response's "photos" array.
     */
    public static class SecondaryAvatar {
        public final long id;

        public SecondaryAvatar(long id) {
            this.id = id;
        }
    }

    /**
     * Result of getCurrentUserProfile, which carries only the secondary avatars and none of the
     * other profile fields.
     */
    public static class ProfileResult {
        public final List<SecondaryAvatar> secondaryAvatars;

        public ProfileResult(List<SecondaryAvatar> secondaryAvatars) {
            this.secondaryAvatars = secondaryAvatars;
        }
    }

    /**
     * Возвращает текущий пользовательский профиль в формате  {@link ru.briredor.client.network.profile.ProfileApi.ProfileResult}
     *
     * @return - массив вторичных аватаров. Аватаров может быть 0
     */
    public ProfileResult getCurrentUserProfile(long systemLanguageId, String authtoken) throws NetworkException{
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authtoken, systemLanguageId);
        PRequest request = requestHelper.createGetRequest("user/profile", headers);
        PResponse response = ExecuteHelper.executeSync(appContext, request);
        // The callback maps each element of "photos" to a SecondaryAvatar by its "id", keeping
        // server order, so an empty array yields an empty list.
        return new ResponseProcessor<ProfileResult>().processResponse(appContext, response, new SuccessResultProcessor<ProfileResult>() {
            @Override
            public ProfileResult processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                JSONArray secondaryAvatarsJson = JsonHelper.getJsonArray(jsonObject, "photos");
                List<SecondaryAvatar> secondaryAvatars = JsonHelper.getListFromJsonArray(secondaryAvatarsJson, new JsonHelper.JsonParser<SecondaryAvatar>() {
                    @Override
                    public SecondaryAvatar fromJson(JSONObject jsonAvatar) throws JSONException {
                        return new SecondaryAvatar(JsonHelper.getLong(jsonAvatar, "id"));
                    }
                });
                return new ProfileResult(secondaryAvatars);
            }
        });
    }


    /**
     * Partial update: a null firstName, birthDate, gender or avatarPath adds no field for it, so
     * only the supplied values go to the server. The three id lists are always passed to
     * RequestHelper.createParamsArray, whatever their contents.
     */
    public void updateCurrentUserPartialProfileData(long systemLanguageId,
                                                    String authtoken,
                                                    String firstName,
                                                    Calendar birthDate,
                                                    Gender gender,
                                                    List<Long> languages,
                                                    List<Long> secondaryAvatarsToDelete,
                                                    List<Long> preferencesSearchLanguages,
                                                    String avatarPath)
            throws NetworkException {
        List<PParam> params = new ArrayList<>();

        //Параметры метода
        if (firstName != null) {
            params.add(new PParam("first_name", firstName));
        }
        if (birthDate != null) {
            // Formats the date with the same "yyyy-MM-dd" pattern that parseUserProfile reads,
            // e.g. 5 March 1990 becomes "1990-03-05".
            params.add(new PParam("birthdate", CalendarHelper.format(birthDate, "yyyy-MM-dd")));
        }

        FileParam fileParam = null;
        if (avatarPath != null) {
            // The file goes under the "avatar" field with the fixed name "noname.jpg" and type
            // image/jpeg, whatever the file on disk is; without avatarPath, fileParam stays null
            // and is passed as null to the request builder.
            fileParam = new FileParam("avatar", avatarPath, "noname.jpg", "image/jpeg");
        }
        if (gender != null) {
            // Only Male and Female map to "M" and "F"; any other Gender throws an unchecked
            // RuntimeException before a request is built, not a NetworkException.
            if (gender == Gender.Male) {
                params.add(new PParam("sex", "M"));
            } else if(gender == Gender.Female){
                params.add(new PParam("sex", "F"));
            } else
            {
                throw new RuntimeException("Invalid gender " + gender);
            }
        }



        // Language ids, photos to delete and search-language preferences are appended after the
        // scalar fields under their own base names.
        params.addAll(RequestHelper.createParamsArray("lang_ids", languages));
        params.addAll(RequestHelper.createParamsArray("photo_delete_ids", secondaryAvatarsToDelete));
        params.addAll(RequestHelper.createParamsArray("preferences[lang]", preferencesSearchLanguages));

        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authtoken, systemLanguageId);
        //Непосредственно запрос
        PRequest request = requestHelper.createMultipartFormDataPostRequest("user/profile", headers, fileParam, params);
        PResponse response = ExecuteHelper.executeSync(appContext, request);
        // The callback returns null and the result is discarded, so the method is called only for
        // its effect on the server.
        new ResponseProcessor<Void>().processResponse(appContext, response, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                return null;
            }
        });
    }

    /**
     * Аплоад основного аватара
     * @param avatarPath - Путь к файлу на диске
     * @return Серверный ID аватара
     *
     */
    public Long uploadProfileMainAvatar(long systemLanguageId, String authtoken, String avatarPath) throws NetworkException {

        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authtoken, systemLanguageId);
        //Непосредственно запрос
        PRequest request = requestHelper.createMultipartFormDataPostRequest("user/profile",headers,
                new FileParam("avatar", avatarPath, "noname.jpg", "image/jpeg"));

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        return new ResponseProcessor<Long>().processResponse(appContext, response, new SuccessResultProcessor<Long>() {
            @Override
            public Long processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {

                // The new main avatar id is read from the "id" of the response's "avatar" object.
                return JsonHelper.getLong(JsonHelper.getJsonObject(jsonObject, "avatar"), "id");
            }
        });
    }


    /**
     * Аплоад вторичного (дополнительного) аватара
     * @param avatarPath Путь к файлу на диске
     * @return Серверный ID вторичного аватара
     *
     */
    public Long uploadProfileSecondaryAvatar(long systemLanguageId, String authtoken, String avatarPath)
            throws NetworkException {

        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authtoken, systemLanguageId);
        //Непосредственно запрос
        PRequest request = requestHelper.createMultipartFormDataPostRequest("user/profile", headers,
                new FileParam("photos[]", avatarPath, "noname.jpg", "image/jpeg"));

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        return new ResponseProcessor<Long>().processResponse(appContext, response, new SuccessResultProcessor<Long>() {
            @Override
            public Long processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                JSONArray photos = JsonHelper.getJsonArray(jsonObject, "photos");
                // Takes the id of the last element of "photos", so it relies on the server listing
                // the new photo last; an empty array gives index -1, and org.json then throws
                // JSONException.
                return photos.getJSONObject(photos.length() - 1).getLong("id");
            }
        });
    }

    /**
     * Runs the same GET as getCurrentUserProfile but parses the whole body into UserProfileNetwork
     * via parseUserProfile.
     */
    public UserProfileNetwork userProfileResponse(long languageId, String authToken) throws NetworkException {

        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        //Параметры метода, там ничего нет, но это не страшно
        PRequest request = requestHelper.createGetRequest("user/profile", headers);
        //Выполняем синхронно запрос
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<UserProfileNetwork> responseProcessor = new ResponseProcessor<>();
        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<UserProfileNetwork>() {
            @Override
            public UserProfileNetwork processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {

                return parseUserProfile(jsonObject);
            }
        });
    }
    //Список id фоточек
    public List<Long> photoIdsResponse(long languageId, String authToken) throws NetworkException {

        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        //Параметры метода, там ничего нет, но это не страшно
        PRequest request = requestHelper.createGetRequest("user/profile", headers);
        //Выполняем синхронно запрос
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<List<Long>> responseProcessor = new ResponseProcessor<>();
        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<List<Long>>() {
            @Override
            public  List<Long> processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                // Ids are collected in the order the server lists them; the main avatar is not
                // included, unlike the map built by getPhotos.
                JSONArray jsonArrayPhotos = JsonHelper.getJsonArray(jsonObject,"photos");
                List<Long> ids = new ArrayList<>();
                for (int index=0; index<jsonArrayPhotos.length(); index++) {
                    ids.add(jsonArrayPhotos.getJSONObject(index).getLong("id"));
                }
                return  ids;
            }
        });
    }

    /**
     * Expects an absolute URL, unlike the relative URLs in profile JSON that getPhotos expands.
     * BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so the result may
     * be null. Any IOException, including a malformed URL, is rethrown as NetworkException.
     */
    public Bitmap downloadImage(String photo) throws NetworkException {

        InputStream input = null;
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(photo);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();

        } catch (IOException e){
            throw new NetworkException(e);
        } finally {
            // Runs on success and on failure, so the stream and connection are released either
            // way; an error while closing is ignored so it cannot replace the original exception.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return myBitmap;
    }

    /**
     * Keys read with getLong, getString or getInt throw JSONException when absent. A birthdate
     * that does not match "yyyy-MM-dd" is turned into JSONException, the only checked exception
     * processResult declares.
     */
    private UserProfileNetwork parseUserProfile(JSONObject jsonObject) throws JSONException {

        try {
            long id = jsonObject.getLong("id");
            String firstName = jsonObject.getString("first_name");

            String stringBirthday = JsonHelper.getString(jsonObject,"birthdate");
            Calendar birthday = CalendarHelper.parseFormat(stringBirthday,"yyyy-MM-dd");
            String sex = jsonObject.getString("sex");
            Gender gender ;
            // Any sex value other than "M" becomes Female.
            if(sex.equals("M")){
                gender = Gender.Male;
            } else {
                gender = Gender.Female;
            }
            // Age is stored as text, e.g. 27 becomes "27".
            String age = String.valueOf(jsonObject.getInt("age"));
            String about = jsonObject.getString("about");

            JSONArray jsonArrayLangIDs = JsonHelper.getJsonArray(jsonObject, "lang_ids");
            List<Long> langIDs = getLangIDs(jsonArrayLangIDs);

            JSONArray jsonArrayInterests =
                    JsonHelper.getJsonArray(jsonObject,"interests");
            List<Interest> interests = getInterests(jsonArrayInterests);

            JSONObject jsonAvatar = JsonHelper.getJsonObject(jsonObject,"avatar");

            // The server sends the avatar's "big" image as a relative URL, which is expanded to a
            // full one before it is stored.
            String avatar = RequestHelper.getFullUrlFromServerRelativeUrl(jsonAvatar.getString("big"));

            JSONArray jsonArrayPhotos = JsonHelper.getJsonArray(jsonObject,"photos");
            // The photos map includes the main avatar, so it always has at least one entry.
            Map<Long, String> photos = getPhotos(avatar, jsonArrayPhotos);
            return new UserProfileNetwork(id,
                                          firstName,
                                          birthday,
                                          gender,
                                          age,
                                          about,
                                          langIDs,
                                          interests,
                                          photos);
        } catch (ParseException e){
          throw new JSONException("Parse birthdate = " + e);
        }
    }

    /**
     * A TreeMap sorts by id ascending, so the main avatar stored under -1 comes first while photo
     * ids are non-negative. A photo whose id repeats an existing key replaces the earlier URL.
     */
    private Map<Long, String> getPhotos(String avatar,JSONArray jsonArrayPhotos) throws JSONException {
        Map<Long,String> photos = new TreeMap<>();
        photos.put(-1L,avatar);//  id  = -1L  фотография профиля

        for(int numberPhoto = 0; numberPhoto < jsonArrayPhotos.length(); numberPhoto++)
        {
            JSONObject jsonObject = jsonArrayPhotos.getJSONObject(numberPhoto);
           photos.put(jsonObject.getLong("id"),
                      RequestHelper.getFullUrlFromServerRelativeUrl(jsonObject.getString("big")));
        }
        return photos;
    }

    private List<Interest> getInterests(JSONArray jsonArray) throws JSONException {

        List<Interest> list = new ArrayList<>();
        for(int index = 0; index < jsonArray.length(); index ++) {
            JSONObject interest = jsonArray.getJSONObject(index);

            // Each interest keeps its server id and name, in array order.
            list.add(new Interest(interest.getLong("id"),
                                  interest.getString("name")));
        }
        return list;
    }

    private List<Long> getLangIDs(JSONArray jsonArray) throws JSONException {
        List<Long> list = new ArrayList<>();

        for(int index = 0; index < jsonArray.length(); index ++) {
            // Values are read as int and widened to long, unlike parselangIdsArray in
            // SettingsOfFindsApi, which reads them with getLong.
            list.add((long)jsonArray.getInt(index));
        }
        return list;
    }



    /**
     * Unlike updateCurrentUserPartialProfileData, every field is sent unconditionally, and
     * birthday and sex are passed as ready strings, so the caller must supply the server's format
     * ("yyyy-MM-dd", "M"/"F" as used elsewhere here). No file part is attached.
     */
    public void  updateProfileInEditProfileStorage(long languageId, String authToken,
                                                    String userAbout,String birthday,
                                                    String sex,List<Long> userLanguageIds )
                                                    throws NetworkException {

        List<PParam> params = new ArrayList<>();


        params.add(new PParam("birthdate",birthday));
        params.add(new PParam("sex",sex));
        params.addAll(RequestHelper.createParamsArray("lang_ids", userLanguageIds));
        params.add(new PParam("about",userAbout));

        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        //Непосредственно запрос
        PRequest request = requestHelper.createMultipartFormDataPostRequest("user/profile", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();
                responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Void>() {
             @Override
             public Void processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {

                return null ;
            }
        });
    }

    /**
     * Sends only the "photo_delete_ids" list, the same field updateCurrentUserPartialProfileData
     * uses for secondaryAvatarsToDelete.
     */
    public void  removedPhotosOnServer(List<Long> removedList,
                                         long languageId, String authToken )
                                         throws NetworkException {

        List<PParam> params = new ArrayList<>();

        params.addAll(RequestHelper.createParamsArray("photo_delete_ids", removedList));
        //Генерируем хедеры
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        //Непосредственно запрос
        PRequest request = requestHelper.createMultipartFormDataPostRequest("user/profile", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();
        responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {

                return null ;
            }
        });
    }


}
