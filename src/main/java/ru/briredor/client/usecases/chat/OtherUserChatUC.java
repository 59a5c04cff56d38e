/*
 * Builds the chat screen state for one conversation from server data and local storage. Most
 * public methods read the server language id and auth token, call OtherUserChatApi, and wrap
 * network or storage failures in UCException. The four chat builders each gather the same pieces:
 * cafe networks merged with those kept in CartStorage, meets, avatar and name, message pages and
 * the saved draft text. They join new messages with those already shown and interleave messages
 * and meets by creation time. Meet actions call the server first and then rebuild the chat through
 * updateChatWithOtherUser, so the returned state includes their effect.
 */
package ru.briredor.client.usecases.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.cafe_list.CafePreview;
import ru.briredor.client.entities.chat.CafeNetworks;
import ru.briredor.client.entities.chat.ChatMessage;
import ru.briredor.client.entities.chat.ChatWithOtherUser;
import ru.briredor.client.entities.chat.Meet;
import ru.briredor.client.entities.chat.MessageOrMeet;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.network.chat.OtherUserChatApi;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.chat.ChatMessageStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.push.PushStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.exception.UCException;

public class OtherUserChatUC {

    /**
     * Flag values for addMessagesTopOrBottom, which tests only for 0: 0 puts the new messages
     * before the current ones, and any other value, such as 1, puts them after.
     */
    private final int ADD_MESSAGE_TOP = 0;
    private final int ADD_MESSAGE_BOT = 1;

    private Context appContext;
    private OtherUserChatApi otherUserChatApi;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private UserLocationLogic userLocationLogic;
    /**
     * Holds cafe networks kept on the device. createCafeNetworks merges them with the server's
     * networks, and offerMeetAndAddCafeNetworksFromStorage adds entries to it.
     */
    private CartStorage cartStorage;
    private ReferencesStorage referencesStorage;
    /**
     * Only downloadChatWithOtherUser touches it, clearing this user's new-message pin when the
     * chat is opened; the update paths leave the pin alone.
     */
    private PushStorage pushStorage;
    /**
     * Keeps a draft text per chat. saveMessageForEditText writes it, and every chat builder reads
     * it back into ChatWithOtherUser so the input field can be restored.
     */
    private ChatMessageStorage chatMessageStorage;

    public OtherUserChatUC(Context appContext,
                           OtherUserChatApi otherUserChatApi,
                           AuthStorage authStorage,
                           LanguageLogic languageLogic,
                           UserLocationLogic userLocationLogic,
                           CartStorage cartStorage,
                           ReferencesStorage referencesStorage,
                           PushStorage pushStorage,
                           ChatMessageStorage chatMessageStorage) {
        this.appContext = appContext;
        this.otherUserChatApi = otherUserChatApi;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.userLocationLogic = userLocationLogic;
        this.cartStorage = cartStorage;
        this.referencesStorage = referencesStorage;
        this.pushStorage = pushStorage;
        this.chatMessageStorage = chatMessageStorage;
    }

    /**
     * Initial load of a chat, using chatResponse instead of offset paging. If the server returns
     * no messages, it sends a fixed text and re-requests until the list is non-empty, so the merge
     * never starts from an empty message list here. It passes true as the update flag.
     */
    public ChatWithOtherUser downloadChatWithOtherUser(long otherUserId) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            final List<CafeNetworks> cafeNetworksFromNetwork = otherUserChatApi
                    .downloadCafeNetworks(language, authToken);
            // createCafeNetworks deletes entries from this very list object when their id also
            // comes from the server, so after that call it holds only the storage-only networks.
            final List<CafeNetworks> cafeNetworksFromStorage = cartStorage.getCafeNetworks();
            final List<CafeNetworks> cafeNetworks = createCafeNetworks(cafeNetworksFromNetwork, cafeNetworksFromStorage);
            final List<Meet> meets = otherUserChatApi.downloadMeets(language, authToken, otherUserId);
            // Computed before mergeMessageAndMeet because that method removes meets older than the
            // earliest message from this same list. A confirmed meet that predates the loaded
            // messages is still found here.
            final Meet confirmedMeet = defineConfirmedMeet(meets);
            List<ChatMessage> chatMessageList = otherUserChatApi
                    .chatResponse(otherUserId, language, authToken);
            if (chatMessageList.isEmpty()){
                otherUserChatApi.sendMessage(otherUserId, "BrireDor?", language, authToken);
                boolean isMyMessage = false;
                // Re-requests without delay or limit. The loop ends only on a non-empty response,
                // or when a NetworkException leaves the method.
                while (!isMyMessage){
                    chatMessageList = otherUserChatApi
                            .chatResponse(otherUserId, language, authToken);
                    if (!chatMessageList.isEmpty()){
                        isMyMessage = true;
                    }
                }
            }
            final List<MessageOrMeet> messageOrMeetList = mergeMessageAndMeet(chatMessageList, meets);
            OtherUserChatApi.AvatarAndName avatarAndName = otherUserChatApi
                    .avatarAndNameResponce(otherUserId, language, authToken);
            pushStorage.clearUserIdFromNewMessagePin(otherUserId);
            String messageEditText = chatMessageStorage.getMessageEditText(otherUserId);
            return new ChatWithOtherUser(otherUserId, avatarAndName.getAvatar(), avatarAndName.getName(), messageOrMeetList,
                    cafeNetworks, confirmedMeet, true, messageEditText);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Fetches messages newer than those already shown. Requests pages at offsets 0, 20, 40 and so
     * on until a page shares a message id with the current list, then appends those pages' unseen
     * messages at the bottom.
     */
    public ChatWithOtherUser updateChatWithOtherUser(long otherUserId, boolean isNeedUpdate,
                                                     List<MessageOrMeet> currentMessageOrMeetsList)
            throws UCException{
        // Unlike downloadChatWithOtherUser, this path never sends a message or clears the push
        // pin. It only compares ids against what the caller already displays.
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            // Meets are left out of the current list here; they are downloaded again and merged
            // back in below.
            final List<ChatMessage> currentChatMessageList = getChatMessagesFromMessageAndMeetList(currentMessageOrMeetsList);
            final List<CafeNetworks> cafeNetworksFromNetwork = otherUserChatApi
                    .downloadCafeNetworks(language, authToken);
            final List<CafeNetworks> cafeNetworksFromStorage = cartStorage
                    .getCafeNetworks();
            final List<CafeNetworks> cafeNetworks = createCafeNetworks(cafeNetworksFromNetwork, cafeNetworksFromStorage);
            final List<Meet> meets = otherUserChatApi.downloadMeets(language, authToken, otherUserId);
            final Meet confirmedMeet = defineConfirmedMeet(meets);
            // Collects, page by page and in download order, only the messages not yet shown.
            List<ChatMessage> chatMessageList = new ArrayList<>();
            boolean isOnRepeatResponse = false;
            OtherUserChatApi.AvatarAndName avatarAndName = otherUserChatApi
                    .avatarAndNameResponce(otherUserId, language, authToken);
            int offset = 0;
            // Example: the screen shows ids 1–25 and the server has 1–45. The page at offset 0
            // holds 26–45 with no overlap, so all twenty are kept and the offset becomes 20. The
            // page at 20 holds 6–25, overlaps, adds nothing and stops the loop. An empty current
            // list makes checkOnRepeat true at once, so only page 0 is read.
            while (!isOnRepeatResponse){
                final List<ChatMessage> chatMessageListNetwork = otherUserChatApi
                        .downloadChatWithOffset(otherUserId, offset, language, authToken);
                isOnRepeatResponse = checkOnRepeat(currentChatMessageList, chatMessageListNetwork);
                chatMessageList.addAll(getPurifiedOnRepeatList(currentChatMessageList, chatMessageListNetwork));
                offset += 20;
            }
            // New messages are appended after the current ones. mergeMessageAndMeet then sorts
            // everything by creation time, so this order only decides ties.
            chatMessageList = addMessagesTopOrBottom(currentChatMessageList, chatMessageList, ADD_MESSAGE_BOT);
            final List<MessageOrMeet> messageOrMeetList = mergeMessageAndMeet(chatMessageList, meets);
            String messageEditText = chatMessageStorage.getMessageEditText(otherUserId);
            return new ChatWithOtherUser(otherUserId, avatarAndName.getAvatar(), avatarAndName.getName(), messageOrMeetList,
                    cafeNetworks, confirmedMeet, isNeedUpdate, messageEditText);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Sends the text and then rebuilds the chat much like updateChatWithOtherUser. The difference
     * is that paging does not move past page 0 until the server returns the new message id, so the
     * collected messages include the page holding the sent message.
     */
    public ChatWithOtherUser sendMessage(long otherUserId, boolean isNeedUpdate,
                                         List<MessageOrMeet> currentMessageOrMeetsList,
                                         String message) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            // The id returned by the server is what the polling below waits to see.
            final long messageId = otherUserChatApi.sendMessage(otherUserId, message, language, authToken);
            final List<ChatMessage> currentChatMessageList = getChatMessagesFromMessageAndMeetList(currentMessageOrMeetsList);
            final List<CafeNetworks> cafeNetworksFromNetwork = otherUserChatApi
                    .downloadCafeNetworks(language, authToken);
            final List<CafeNetworks> cafeNetworksFromStorage = cartStorage
                    .getCafeNetworks();
            final List<CafeNetworks> cafeNetworks = createCafeNetworks(cafeNetworksFromNetwork, cafeNetworksFromStorage);
            final List<Meet> meets = otherUserChatApi.downloadMeets(language, authToken, otherUserId);
            final Meet confirmedMeet = defineConfirmedMeet(meets);
            List<ChatMessage> chatMessageList = new ArrayList<>();
            boolean isOnRepeatResponse = false;
            // Both flags must be true to leave the loop. isMyMessage stays true once set, while
            // isOnRepeatResponse is recalculated for every page.
            boolean isMyMessage = false;
            OtherUserChatApi.AvatarAndName avatarAndName = otherUserChatApi
                    .avatarAndNameResponce(otherUserId, language, authToken);
            int offset = 0;
            // Poll until the sent message shows up in the downloaded chat
            while (!isOnRepeatResponse || !isMyMessage){
                final List<ChatMessage> chatMessageListNetwork = otherUserChatApi
                        .downloadChatWithOffset(otherUserId, offset, language, authToken);
                isOnRepeatResponse = checkOnRepeat(currentChatMessageList, chatMessageListNetwork);
                // The first page is polled until it contains the sent message; then older pages
                // are collected until one overlaps the current list.
                if (!isMyMessage){
                    // Example: current ids 1–5 and the sent id 6. If the first poll of page 0
                    // lacks 6, nothing is added and the offset stays 0. The next poll returns 1–6,
                    // so both flags turn true, the purified page {6} is added, and the loop ends.
                    isMyMessage = checkOnMyMessage(chatMessageListNetwork, messageId);
                }
                if (isMyMessage){
                    chatMessageList.addAll(getPurifiedOnRepeatList(currentChatMessageList, chatMessageListNetwork));
                    // The offset only advances after the sent message has been seen, so every
                    // earlier pass re-reads page 0.
                    offset += 20;
                }
            }
            chatMessageList = addMessagesTopOrBottom(currentChatMessageList, chatMessageList, ADD_MESSAGE_BOT);
            final List<MessageOrMeet> messageOrMeetList = mergeMessageAndMeet(chatMessageList, meets);
            String messageEditText = chatMessageStorage.getMessageEditText(otherUserId);
            return new ChatWithOtherUser(otherUserId, avatarAndName.getAvatar(), avatarAndName.getName(), messageOrMeetList,
                    cafeNetworks, confirmedMeet, isNeedUpdate, messageEditText);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Linear scan of one downloaded page for the given id; an empty page yields false.
     */
    private boolean checkOnMyMessage(List<ChatMessage> chatMessageList, long messageId) {
        boolean isFound = false;
        for (int i = 0; i < chatMessageList.size(); i++) {
            if (chatMessageList.get(i).getMessageId() == messageId){
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Loads one older page at the caller's offset and puts its unseen messages before the current
     * ones. The flag passed as the update value comes from the raw page: it is true for any
     * non-empty page, even one whose messages were all on screen, and false for an empty page.
     */
    public ChatWithOtherUser downloadChatHistory(long otherUserId, List<MessageOrMeet> currentMessageOrMeetsList,
                                                 long offset) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            final List<ChatMessage> chatMessageListNetwork = otherUserChatApi
                    .downloadChatWithOffset(otherUserId, offset, language, authToken);
            final List<ChatMessage> currentChatMessageList = getChatMessagesFromMessageAndMeetList(currentMessageOrMeetsList);
            final List<CafeNetworks> cafeNetworksFromNetwork = otherUserChatApi
                    .downloadCafeNetworks(language, authToken);
            final List<CafeNetworks> cafeNetworksFromStorage = cartStorage
                    .getCafeNetworks();
            final List<CafeNetworks> cafeNetworks = createCafeNetworks(cafeNetworksFromNetwork, cafeNetworksFromStorage);
            final List<Meet> meets = otherUserChatApi.downloadMeets(language, authToken, otherUserId);
            final Meet confirmedMeet = defineConfirmedMeet(meets);
            OtherUserChatApi.AvatarAndName avatarAndName = otherUserChatApi
                    .avatarAndNameResponce(otherUserId, language, authToken);
            List<ChatMessage> chatMessageList = getPurifiedOnRepeatList(currentChatMessageList, chatMessageListNetwork);
            // History messages go before the current ones (flag 0); the sort in
            // mergeMessageAndMeet fixes the final order.
            chatMessageList = addMessagesTopOrBottom(currentChatMessageList, chatMessageList, ADD_MESSAGE_TOP);
            final List<MessageOrMeet> messageOrMeetList = mergeMessageAndMeet(chatMessageList, meets);
            final boolean isNeedUpdateListView = checkIsNeedUpdateListView(chatMessageListNetwork);
            String messageEditText = chatMessageStorage.getMessageEditText(otherUserId);
            return new ChatWithOtherUser(otherUserId, avatarAndName.getAvatar(), avatarAndName.getName(), messageOrMeetList,
                    cafeNetworks, confirmedMeet, isNeedUpdateListView, messageEditText);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Returns the cafes of one network straight from the server; nothing is stored locally.
     */
    public List<Cafe> downloadCafeList(Long cafeNetworkId) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            return otherUserChatApi.downloadCafeByNetworkId(language, authToken, cafeNetworkId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    /**
     * The chat is rebuilt only after the offer call succeeds. A UCException from the offer skips
     * the refresh entirely.
     */
    public ChatWithOtherUser offerMeet(Long otherUserId, Long cafeId, List<MessageOrMeet> messageOrMeets,
                               boolean isNeedUpdate) throws  UCException {
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            otherUserChatApi.offerMeet(language, authToken, otherUserId, cafeId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
        return updateChatWithOtherUser(otherUserId, isNeedUpdate, messageOrMeets);
    }

    /**
     * The network id and logo are saved to CartStorage only after the server accepts the offer, so
     * a failed offer adds nothing. The rebuild that follows then lists this network after any
     * server networks, unless the server already returned the same id.
     */
    public ChatWithOtherUser offerMeetAndAddCafeNetworksFromStorage(Long otherUserId, Long cafeId, List<MessageOrMeet> messageOrMeets,
                                           boolean isNeedUpdate, Long cafeNetworkId, String cafeLogo) throws UCException {
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            otherUserChatApi.offerMeet(language, authToken, otherUserId, cafeId);
            cartStorage.addCafeNetworks(new CafeNetworks(cafeNetworkId, cafeLogo));
        } catch (NetworkException e) {
            throw new UCException(e);
        }
        return updateChatWithOtherUser(otherUserId, isNeedUpdate, messageOrMeets);
    }

    /**
     * Same pattern as offerMeet: first the server call, then a full rebuild through
     * updateChatWithOtherUser with the caller's current list.
     */
    public ChatWithOtherUser cancelMeet(Long otherUserId, Long meetId, List<MessageOrMeet> messageOrMeets,
                           boolean isNeedUpdate) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            otherUserChatApi.cancelMeet(otherUserId, meetId, language, authToken);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
        return updateChatWithOtherUser(otherUserId, isNeedUpdate, messageOrMeets);
    }


    /**
     * Same pattern as cancelMeet. After the rebuild, defineConfirmedMeet may report the accepted
     * meet if the server gives it status 2.
     */
    public ChatWithOtherUser acceptMeet(Long otherUserId, Long meetId, List<MessageOrMeet> messageOrMeets,
                           boolean isNeedUpdate) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            otherUserChatApi.acceptMeet(otherUserId, meetId, language, authToken);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
        return updateChatWithOtherUser(otherUserId, isNeedUpdate, messageOrMeets);
    }

    /**
     * Searches near the device location from getFreshOnlyUserLocation. A StorageException in the
     * block becomes UCException before any search request is made.
     */
    public List<CafePreview> downloadCafeSearch() throws UCException {
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            UserLocation userLocation = userLocationLogic.getFreshOnlyUserLocation();
            return otherUserChatApi.downloadCafePreviews(userLocation.getLatitude(),
                    userLocation.getLongitude(), language, authToken);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    /**
     * Same as downloadCafeSearch, but the typed letters are also sent to the server along with the
     * location.
     */
    public List<CafePreview> downloadCafeSearchByLetters(String letters) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            UserLocation userLocation = userLocationLogic.getFreshOnlyUserLocation();
            return otherUserChatApi.downloadCafePreviewsByLetters(userLocation.getLatitude(),
                    userLocation.getLongitude(), letters, language, authToken);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    /**
     * Reads only local reference storage: no network call and no exception wrapping.
     */
    public List<Complaint> getComplaints(){
        return referencesStorage.getComplaints();
    }

    /**
     * Returns null once the complaint call succeeds; otherwise the NetworkException surfaces as
     * UCException.
     */
    public Void sendComplaint(long complaintId, long otherUserId) throws UCException {
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            otherUserChatApi.sendComplaint(language, authToken, complaintId, otherUserId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
        return null;
    }

    public void saveMessageForEditText(String message, long otherUserId){
        chatMessageStorage.saveMessageForEditText(message, otherUserId);
    }

    /**
     * Builds the display list. With no messages it returns an empty list, ignoring any meets.
     * Otherwise it removes meets created before the earliest message from the passed list itself,
     * then wraps both kinds and sorts them ascending by createdOn. Example: messages at t=100 and
     * t=105 and meets at t=95 and t=102 give message 100, meet 102, message 105.
     */
    private List<MessageOrMeet> mergeMessageAndMeet(List<ChatMessage> chatMessageList, List<Meet> meets) throws UCException {
        List<MessageOrMeet> messageOrMeetList;
        if (!chatMessageList.isEmpty()) {
            Calendar minDate = chatMessageList.get(0).getCreatedOn();
            for (int i = 0; i < chatMessageList.size(); i++) {
                if (chatMessageList.get(i).getCreatedOn().before(minDate)) {
                    minDate = chatMessageList.get(i).getCreatedOn();
                }
            }
            for (int i = 0; i < meets.size(); i++) {
                if (meets.get(i).getCreatedOn().before(minDate)) {
                    // Removing shifts later meets left, so i steps back to recheck the same index.
                    meets.remove(i);
                    i--;
                }
            }
            messageOrMeetList = new ArrayList<>();
            for (int i = 0; i < chatMessageList.size(); i++) {
                    messageOrMeetList.add(new MessageOrMeet(
                            chatMessageList.get(i).getFromUserId(),
                            chatMessageList.get(i).getMessageId(),
                            chatMessageList.get(i).getContent(),
                            chatMessageList.get(i).getCreatedOn(),
                            false
                    ));
            }
            for (int i = 0; i < meets.size(); i++){
                messageOrMeetList.add(new MessageOrMeet(
                        meets.get(i).getUserId(),
                        meets.get(i).getMeetId(),
                        meets.get(i).getCreatedOn(),
                        meets.get(i).getStatusId(),
                        meets.get(i).getCafe(),
                        meets.get(i).getUserName(),
                        true
                ));
            }
            // Collections.sort is stable, so a message and a meet with equal times keep the
            // message-first order built above.
            Collections.sort(messageOrMeetList, new Comparator<MessageOrMeet>() {
                @Override
                public int compare(MessageOrMeet o1, MessageOrMeet o2) {
                    return (o1.getCreatedOn().after(o2.getCreatedOn()) ? 1 :
                            (o1.getCreatedOn().before(o2.getCreatedOn()) ? -1 : 0));
                }
            });
        }
        else {
            messageOrMeetList = new ArrayList<>();
        }
        return messageOrMeetList;
    }



    /**
     * True when any id appears in both lists. An empty current list returns true at once, which
     * ends updateChatWithOtherUser's paging after its first page.
     */
    private boolean checkOnRepeat(List<ChatMessage> currentChatMessageList, List<ChatMessage> chatMessageListNetwork) {
        if (!currentChatMessageList.isEmpty()){
            boolean isOnRepeat = false;
            for (int i = 0; i < currentChatMessageList.size(); i++) {
                for (int j = 0; j < chatMessageListNetwork.size(); j++) {
                    if (currentChatMessageList.get(i).getMessageId() == chatMessageListNetwork.get(j).getMessageId()){
                        isOnRepeat = true;
                        return isOnRepeat;
                    }
                }
            }
            return isOnRepeat;
        }
        else {
            return true;
        }
    }

    /**
     * Returns a new list of the page's messages whose ids are absent from the current list; it
     * works on a copy and changes neither input. Example: current ids {3, 4} and page {2, 3, 4, 5}
     * give {2, 5}.
     */
    private List<ChatMessage> getPurifiedOnRepeatList(List<ChatMessage> currentChatMessageList, List<ChatMessage> chatMessageListNetwork) {
        ArrayList<ChatMessage> listNetwork = new ArrayList<>(chatMessageListNetwork);
        for (int i = 0; i < currentChatMessageList.size(); i++) {
            for (int j = 0; j < listNetwork.size(); j++) {
                if (currentChatMessageList.get(i).getMessageId() == listNetwork.get(j).getMessageId()){
                    listNetwork.remove(j);
                    j--;
                }
            }
        }
        return new ArrayList<>(listNetwork);
    }



    /**
     * Concatenates into a new list without changing either input. Flag 0 puts chatMessageList
     * first; any other value puts it last.
     */
    private List<ChatMessage> addMessagesTopOrBottom(List<ChatMessage> currentChatMessages,
                                                     List<ChatMessage> chatMessageList,
                                                     int flag) {
        List<ChatMessage> list = new ArrayList<>();
        if (flag == 0){
            list.addAll(chatMessageList);
            list.addAll(currentChatMessages);
        }
        else {
            list.addAll(currentChatMessages);
            list.addAll(chatMessageList);
        }
        return list;
    }

    /**
     * Rebuilds ChatMessage objects from the non-meet entries so their ids can be compared with
     * downloaded pages.
     */
    private List<ChatMessage> getChatMessagesFromMessageAndMeetList(List<MessageOrMeet> currentMessageOrMeetsList) {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        for (int i = 0; i < currentMessageOrMeetsList.size(); i++) {
            if (!currentMessageOrMeetsList.get(i).isMeet()){
                chatMessageList.add(new ChatMessage(
                        currentMessageOrMeetsList.get(i).getFromUserId(),
                        currentMessageOrMeetsList.get(i).getMessageId(),
                        currentMessageOrMeetsList.get(i).getContent(),
                        currentMessageOrMeetsList.get(i).getCreatedOn()
                ));
            }

        }
        return chatMessageList;
    }

    /**
     * True for any non-empty page, including one whose messages were all duplicates of ones
     * already shown.
     */
    private boolean checkIsNeedUpdateListView(List<ChatMessage> chatMessageList) {
        return chatMessageList.size() != 0;
    }



    /**
     * Returns the first meet in list order whose status id equals 2, or null if there is none;
     * null is passed on unchanged to ChatWithOtherUser.
     */
    private Meet defineConfirmedMeet(List<Meet> meets){
        Meet meet = null;
        for (int i = 0; i < meets.size(); i++) {
            if (meets.get(i).getStatusId() == 2){
                meet = meets.get(i);
                break;
            }
        }
        return meet;
    }

    /**
     * Server networks come first, followed by stored networks whose id the server did not return.
     * Stored duplicates are deleted from the passed storage list itself. Example: server ids {1,
     * 2} and storage {2, 3} give [1, 2, 3] and leave storage as [3].
     */
    private List<CafeNetworks> createCafeNetworks(List<CafeNetworks> cafeNetworksFromNetwork,
                                                  List<CafeNetworks> cafeNetworksFromStorage) {
        List<CafeNetworks> cafeNetworks = new ArrayList<>();
        int i;
        for (i = 0; i < cafeNetworksFromNetwork.size(); i++) {
            for (int j = 0; j < cafeNetworksFromStorage.size(); j++){
                if (cafeNetworksFromNetwork.get(i).getCafeNetworkId()
                        == cafeNetworksFromStorage.get(j).getCafeNetworkId()){
                    cafeNetworksFromStorage.remove(j);
                    j--;
                }
            }
        }
        cafeNetworks.addAll(cafeNetworksFromNetwork);
        cafeNetworks.addAll(cafeNetworksFromStorage);
        // Keep at most 10 cafe networks
        for (i = 0; i < cafeNetworks.size(); i++) {
            // Each index past 9 is removed, and i-- revisits the same slot. With 13 entries the
            // last three go, and these are storage entries before any server entry.
            if (i > 9){
                cafeNetworks.remove(i);
                i--;
            }
        }
        return cafeNetworks;
    }
}
