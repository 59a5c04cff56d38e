/*
 * Builds the application's object graph once from the application Context, and hands out the
 * resulting use-case objects through getters. The constructor first creates the storages and
 * network APIs. Next it builds three logic helpers, two of which wrap storages already made. Last
 * come the use cases, which receive those instances as constructor arguments. Several use cases
 * are given the very same storage or logic object, so they work on one shared instance, not on
 * separate copies. Because each later constructor takes earlier locals, the order of creation
 * within the constructor has to be kept.
 */
package ru.briredor.client.app;

import android.content.Context;

import ru.briredor.client.logic.ResizeImageLogic;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.network.cafe.CafeApi;
import ru.briredor.client.network.cafe.CafeListApi;
import ru.briredor.client.network.cafe.CafeProfileApi;
import ru.briredor.client.network.cafe.menu.MenuApi;
import ru.briredor.client.network.chat.ChatsApi;
import ru.briredor.client.network.chat.OtherUserChatApi;
import ru.briredor.client.network.login.LoginApi;
import ru.briredor.client.network.loyalty_card.LoyaltyCardApi;
import ru.briredor.client.network.orders.CreateOrderApi;
import ru.briredor.client.network.orders.OrderApi;
import ru.briredor.client.network.orders.OrdersApi;
import ru.briredor.client.network.other_user_profile_api.OtherUserProfileApi;
import ru.briredor.client.network.people_list.PeopleListApi;
import ru.briredor.client.network.pin.CreatePinApi;
import ru.briredor.client.network.pin.PinApi;
import ru.briredor.client.network.profile.MySettingsApi;
import ru.briredor.client.network.profile.ProfileApi;
import ru.briredor.client.network.profile.SettingsOfFindsApi;
import ru.briredor.client.network.push.PushApi;
import ru.briredor.client.network.references.ReferencesAPI;
import ru.briredor.client.storage.adv_registration.AdvancedRegistrationStorage;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.chat.ChatMessageStorage;
import ru.briredor.client.storage.crop.CropStorage;
import ru.briredor.client.storage.geolocation.MapCoordinateStorage;
import ru.briredor.client.storage.geolocation.UserLocationStorage;
import ru.briredor.client.storage.m_def.MDefaultFragmentStorage;
import ru.briredor.client.storage.pins.CreatePinViewStorage;
import ru.briredor.client.storage.profile.EditMySettingsStorage;
import ru.briredor.client.storage.profile.EditProfileStorage;
import ru.briredor.client.storage.profile.EditSettingsOfFindsStorage;
import ru.briredor.client.storage.profile.MySettingsStorage;
import ru.briredor.client.storage.profile.ProfileStorage;
import ru.briredor.client.storage.profile.SettingsOfFindsStorage;
import ru.briredor.client.storage.push.PushStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.storage.welcome.WelcomeStorage;
import ru.briredor.client.usecases.adv_reg.AdvancedRegistrationUC;
import ru.briredor.client.usecases.cafe.CafeListUC;
import ru.briredor.client.usecases.cafe.CafeProfileUC;
import ru.briredor.client.usecases.cafe.menu.MenuUC;
import ru.briredor.client.usecases.cart.CreateOrderUC;
import ru.briredor.client.usecases.cart.LoyaltyCardUC;
import ru.briredor.client.usecases.cart.OrderUC;
import ru.briredor.client.usecases.cart.OrdersUC;
import ru.briredor.client.usecases.chat.ChatsUC;
import ru.briredor.client.usecases.chat.OtherUserChatUC;
import ru.briredor.client.usecases.crop.CropUC;
import ru.briredor.client.usecases.download_profile.PostLoginUC;
import ru.briredor.client.usecases.geo.EnableGeoActivityUC;
import ru.briredor.client.usecases.geo.GeolocationServiceUC;
import ru.briredor.client.usecases.launcher.LauncherUC;
import ru.briredor.client.usecases.login.LoginUC;
import ru.briredor.client.usecases.main.MainActivityUC;
import ru.briredor.client.usecases.map.MapUC;
import ru.briredor.client.usecases.migration.MigrationUC;
import ru.briredor.client.usecases.other_user_profile.OtherUserProfileUC;
import ru.briredor.client.usecases.people_list.PeopleListUC;
import ru.briredor.client.usecases.pins.CreatePinViewUC;
import ru.briredor.client.usecases.profile.EditProfileUC;
import ru.briredor.client.usecases.profile.MySettingsUC;
import ru.briredor.client.usecases.profile.ProfileUC;
import ru.briredor.client.usecases.profile.SettingsOfFindsUC;
import ru.briredor.client.usecases.push.PushUC;
import ru.briredor.client.usecases.sel_lang.SelectLanguagesUC;
import ru.briredor.client.usecases.welcome.WelcomeUC;

/**
 * Holds one instance of each use case for the lifetime of the Container. Each getter returns that
 * same object on every call, with no lazy creation.
 */
public class Container {

    /**
     * All use-case fields are final and are set once, each by exactly one assignment in the
     * constructor.
     */
    private final LoginUC loginUC;
    private final MigrationUC migrationUC;
    private final LauncherUC launcherUC;
    private final AdvancedRegistrationUC advancedRegistrationUC;
    private final SelectLanguagesUC selectLanguagesUC;
    private final MapUC mapUC;
    private final GeolocationServiceUC geolocationServiceUC;
    private final OtherUserProfileUC otherUserProfileUC;
    private final EnableGeoActivityUC enableGeoActivityUC;
    private final MainActivityUC mainActivityUC;
    private final OtherUserChatUC otherUserChatUC;
    private final ChatsUC chatsUC;
    private final PostLoginUC postLoginUC;
    private final ProfileUC profileUC;
    private final EditProfileUC editProfileUC;
    private final MySettingsUC mySettingsUC;
    private final SettingsOfFindsUC settingsOfFindsUC;
    private final CreatePinViewUC createPinViewUC;
    private final PeopleListUC peopleListUC;
    private final CafeListUC cafeListUC;
    private final CafeProfileUC cafeProfileUC;
    private final MenuUC menuUC;
    private final LoyaltyCardUC loyaltyCardUC;
    private final OrdersUC ordersUC;
    private final OrderUC orderUC;
    private final CreateOrderUC createOrderUC;
    private final PushUC pushUC;
    private final WelcomeUC welcomeUC;
    private final CropUC cropUC;

    /**
     * Every storage, API and logic object is a local variable, so the only way to reach them
     * afterwards is through the use cases that received them.
     */
    public Container(Context appContext) {

        // Shared by every use case that needs the login state. Each use case that takes
        // authStorage also takes languageLogic, and the reverse holds too.
        AuthStorage authStorage = new AuthStorage(appContext);

        // Also wrapped by LanguageLogic below, which is why it is created before that helper. It
        // is passed directly to about a dozen use cases besides.
        ReferencesStorage referencesStorage = new ReferencesStorage(appContext);

        AdvancedRegistrationStorage advancedRegistrationStorage = new AdvancedRegistrationStorage(appContext);

        // Reaches use cases only indirectly, through UserLocationLogic.
        UserLocationStorage userLocationStorage = new UserLocationStorage(appContext);

        MDefaultFragmentStorage mDefaultFragmentStorage = new MDefaultFragmentStorage(appContext);

        // One instance is shared by LoginUC, MapUC, PostLoginUC, ProfileUC and EditProfileUC.
        ProfileStorage profileStorage = new ProfileStorage(appContext);

        // Kept as a separate object from profileStorage and given only to EditProfileUC, which
        // receives both.
        EditProfileStorage editProfileStorage = new EditProfileStorage(appContext);

        // Shared by LoginUC, PostLoginUC and MySettingsUC. Its edit counterpart below goes only to
        // MySettingsUC.
        MySettingsStorage mySettingsStorage = new MySettingsStorage(appContext);

        EditMySettingsStorage editMySettingsStorage = new EditMySettingsStorage(appContext);

        // Shared by LoginUC, PostLoginUC and SettingsOfFindsUC. Its edit counterpart goes only to
        // SettingsOfFindsUC.
        SettingsOfFindsStorage settingsOfFindsStorage = new SettingsOfFindsStorage(appContext);

        EditSettingsOfFindsStorage editSettingsOfFindsStorage = new EditSettingsOfFindsStorage(appContext);

        CreatePinViewStorage createPinViewStorage = new CreatePinViewStorage(appContext);

        MapCoordinateStorage mapCoordinateStorage = new MapCoordinateStorage(appContext);

        // One cart instance is shared by MainActivityUC, OtherUserChatUC, CafeProfileUC, MenuUC,
        // LoyaltyCardUC, OrdersUC and OrderUC.
        CartStorage cartStorage = new CartStorage(appContext);

        // Shared by LoginUC, MainActivityUC, OtherUserChatUC, CreateOrderUC and PushUC.
        PushStorage pushStorage = new PushStorage(appContext);

        WelcomeStorage welcomeStorage = new WelcomeStorage(appContext);

        // Shared by CropUC and by the three use cases that also take ResizeImageLogic:
        // AdvancedRegistrationUC, EditProfileUC and CreatePinViewUC.
        CropStorage cropStorage = new CropStorage(appContext);

        // Given to LoginUC and OtherUserChatUC only.
        ChatMessageStorage chatMessageStorage = new ChatMessageStorage(appContext);

        // Used only by LauncherUC, together with referencesStorage.
        ReferencesAPI referencesAPI = new ReferencesAPI(appContext);

        LoginApi loginApi = new LoginApi(appContext);

        // Shared by AdvancedRegistrationUC, PostLoginUC and EditProfileUC.
        ProfileApi profileApi = new ProfileApi(appContext);

        OtherUserProfileApi otherUserProfileApi = new OtherUserProfileApi(appContext);

        PinApi pinApi = new PinApi(appContext);

        OtherUserChatApi otherUserChatApi = new OtherUserChatApi(appContext);

        ChatsApi chatsApi = new ChatsApi(appContext);

        MySettingsApi mySettingsApi = new MySettingsApi(appContext);

        SettingsOfFindsApi settingsOfFindsApi = new SettingsOfFindsApi(appContext);

        // The only API here constructed without the application Context.
        CreatePinApi createPinApi = new CreatePinApi();

        PeopleListApi peopleListApi = new PeopleListApi(appContext);

        // Goes to MapUC, while the cafe list, cafe profile and menu screens each get their own API
        // object below.
        CafeApi cafeApi = new CafeApi(appContext);
        CafeListApi cafeListApi = new CafeListApi(appContext);
        CafeProfileApi cafeProfileApi = new CafeProfileApi(appContext);
        MenuApi menuApi = new MenuApi(appContext);
        LoyaltyCardApi loyaltyCardApi = new LoyaltyCardApi(appContext);
        OrdersApi ordersApi = new OrdersApi(appContext);
        OrderApi orderApi = new OrderApi(appContext);
        CreateOrderApi createOrderApi = new CreateOrderApi(appContext);

        // Shared by PostLoginUC and PushUC.
        PushApi pushApi = new PushApi(appContext);

        // Needs referencesStorage, so it must come after that storage is created.
        LanguageLogic languageLogic = new LanguageLogic(appContext, referencesStorage);

        // Wraps userLocationStorage. The single instance is shared by MapUC, GeolocationServiceUC,
        // EnableGeoActivityUC, OtherUserChatUC, CreatePinViewUC, CafeListUC, CafeProfileUC and
        // MenuUC.
        UserLocationLogic userLocationLogic = new UserLocationLogic(appContext, userLocationStorage);

        ResizeImageLogic resizeImageLogic = new ResizeImageLogic(appContext);

        // Arguments are positional, so the appContext and chatMessageStorage at the end must stay
        // in this order to match LoginUC's constructor.
        loginUC = new LoginUC(
                authStorage,
                advancedRegistrationStorage,
                loginApi,
                languageLogic,
                profileStorage,
                mySettingsStorage,
                settingsOfFindsStorage,
                pushStorage,
                appContext,
                chatMessageStorage);

        // Depends only on the Context, not on any storage or API built above.
        migrationUC = new MigrationUC(appContext);
        launcherUC = new LauncherUC(referencesStorage, referencesAPI);
        advancedRegistrationUC = new AdvancedRegistrationUC(
                appContext,
                advancedRegistrationStorage,
                referencesStorage,
                authStorage,
                languageLogic,
                profileApi,
                resizeImageLogic,
                cropStorage
        );

        selectLanguagesUC = new SelectLanguagesUC(referencesStorage);

        mapUC = new MapUC(pinApi, authStorage, languageLogic, userLocationLogic, cafeApi, mapCoordinateStorage, referencesStorage, profileStorage);

        geolocationServiceUC = new GeolocationServiceUC(userLocationLogic);

        otherUserProfileUC = new OtherUserProfileUC(appContext, otherUserProfileApi, authStorage, languageLogic, referencesStorage);

        enableGeoActivityUC = new EnableGeoActivityUC(userLocationLogic);

        // Takes no API and no authStorage, only three storages: the default-fragment, push and
        // cart storages.
        mainActivityUC = new MainActivityUC(mDefaultFragmentStorage, pushStorage, cartStorage);

        otherUserChatUC = new OtherUserChatUC(appContext, otherUserChatApi, authStorage, languageLogic, userLocationLogic, cartStorage, referencesStorage, pushStorage, chatMessageStorage);

        chatsUC = new ChatsUC(appContext, chatsApi, authStorage, languageLogic);

        // Receives both the APIs and the storages for the profile, my-settings and
        // settings-of-finds data, and pushApi as well.
        postLoginUC = new PostLoginUC(appContext, profileApi, authStorage, languageLogic, referencesStorage, profileStorage, mySettingsStorage, mySettingsApi, settingsOfFindsApi, settingsOfFindsStorage, pushApi);

        // Takes no API, only profileStorage and referencesStorage.
        profileUC = new ProfileUC(profileStorage, referencesStorage);

        editProfileUC = new EditProfileUC(profileStorage, appContext, profileApi, authStorage, languageLogic, referencesStorage, editProfileStorage, resizeImageLogic, cropStorage);

        mySettingsUC = new MySettingsUC(appContext, languageLogic, authStorage, mySettingsApi, mySettingsStorage, editMySettingsStorage);

        settingsOfFindsUC = new SettingsOfFindsUC(appContext ,languageLogic, authStorage, settingsOfFindsApi, settingsOfFindsStorage, editSettingsOfFindsStorage, referencesStorage);

        createPinViewUC = new CreatePinViewUC(appContext, languageLogic, authStorage, createPinApi, createPinViewStorage, resizeImageLogic, userLocationLogic, cropStorage);

        peopleListUC = new PeopleListUC(appContext, languageLogic, authStorage, peopleListApi, referencesStorage);

        cafeListUC = new CafeListUC(appContext, languageLogic, authStorage, cafeListApi, userLocationLogic);

        cafeProfileUC = new CafeProfileUC(appContext, languageLogic, authStorage, cafeProfileApi, userLocationLogic, cartStorage);

        menuUC = new MenuUC(appContext, languageLogic, authStorage, menuApi, userLocationLogic, cartStorage);

        loyaltyCardUC = new LoyaltyCardUC(appContext, authStorage, languageLogic, loyaltyCardApi, cartStorage);

        ordersUC = new OrdersUC(appContext, authStorage, languageLogic, ordersApi, cartStorage);

        orderUC = new OrderUC(appContext, authStorage, languageLogic, cartStorage, orderApi);

        createOrderUC = new CreateOrderUC(appContext, authStorage, languageLogic, createOrderApi, pushStorage);

        pushUC = new PushUC(appContext, authStorage, languageLogic, pushApi, pushStorage);

        // Like CropUC below, built from the Context and a single storage that no other use case
        // receives.
        welcomeUC = new WelcomeUC(appContext, welcomeStorage);

        cropUC = new CropUC(appContext, cropStorage);
    }

    /**
     * Returns the one instance created in the constructor. Repeated calls from different screens
     * therefore share its state.
     */
    public LoginUC getLoginUC() {
        return loginUC;
    }

    public MigrationUC getMigrationUC() {
        return migrationUC;
    }

    public LauncherUC getLauncherUC() { return launcherUC; }

    public AdvancedRegistrationUC getAdvancedRegistrationUC() { return advancedRegistrationUC; }

    public SelectLanguagesUC getSelectLanguagesUC() { return selectLanguagesUC; }

    public MapUC getMapUC() { return mapUC; }

    public GeolocationServiceUC getGeolocationServiceUC() { return geolocationServiceUC; }

    public OtherUserProfileUC getOtherUserProfileUC() { return otherUserProfileUC; }

    public EnableGeoActivityUC getEnableGeoActivityUC() { return enableGeoActivityUC; }

    public MainActivityUC getMainActivityUC() { return mainActivityUC; }

    public OtherUserChatUC getOtherUserChatUC() { return otherUserChatUC; }

    public ChatsUC getChatsUC() { return chatsUC; }

    public PostLoginUC getPostLoginUC() { return postLoginUC; }

    public ProfileUC getProfileUC() { return profileUC; }

    public EditProfileUC getEditProfileUC() { return editProfileUC; }

    public MySettingsUC getMySettingsUC() { return mySettingsUC; }

    public SettingsOfFindsUC getSettingsOfFindsUC() { return settingsOfFindsUC; }

    public CreatePinViewUC getCreatePinViewUC() { return createPinViewUC; }

    public PeopleListUC getPeopleListUC() { return peopleListUC; }

    public CafeListUC getCafeListUC() { return cafeListUC; }

    public CafeProfileUC getCafeProfileUC() { return cafeProfileUC; }

    public MenuUC getMenuUC() { return menuUC; }

    public LoyaltyCardUC getLoyaltyCardUC() { return loyaltyCardUC; }

    public OrdersUC getOrdersUC() { return ordersUC; }

    public OrderUC getOrderUC() { return orderUC; }

    public CreateOrderUC getCreateOrderUC() { return createOrderUC; }

    public PushUC getPushUC() {
        return pushUC;
    }

    public WelcomeUC getWelcomeUC() { return welcomeUC; }

    public CropUC getCropUC() { return cropUC; }
}
