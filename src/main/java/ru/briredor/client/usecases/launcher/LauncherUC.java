/*
 * Refreshes the reference data (languages and complaints) at launch when the stored copy is
 * missing or a day old. init loads the references from the server and stores them only if at least
 * one language is marked as a system language. Otherwise it throws, and the stored copy is left as
 * it was.
 */
package ru.briredor.client.usecases.launcher;

import java.util.Calendar;

import ru.briredor.client.entities.Language;
import ru.briredor.client.network.references.ReferencesAPI;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.exception.KnownException;

public class LauncherUC {

    private ReferencesStorage referencesStorage;
    private ReferencesAPI referencesAPI;

    public LauncherUC(ReferencesStorage referencesStorage, ReferencesAPI referencesAPI) {
        this.referencesStorage = referencesStorage;
        this.referencesAPI = referencesAPI;
    }

    public void init() throws UCException {
        try {
            if (doWeNeedToUpdateReferences()) {
                ReferencesAPI.RefRequestResult res = referencesAPI.loadReferences();
                boolean isAnyLanguageSystem = false;
                for (Language language : res.languages) {
                    if (language.isSystem()) {
                        isAnyLanguageSystem = true;
                    }
                }

                if (isAnyLanguageSystem) {
                    referencesStorage.updateReferences(res.complaints, res.languages);
                } else {
                    throw new UCException("No system language found in referenes");
                }
            }
        } catch (KnownException e) {
            throw new UCException(e);
        }
    }

    /**
     * The update is skipped only when the last update lies in the past and less than one day ago.
     * For example, an update 23 hours ago gives false, while 25 hours ago, a stored time later
     * than now, or no stored time gives true.
     */
    private boolean doWeNeedToUpdateReferences() {
        boolean needToUpdate = true;


        Calendar lastUpdatedDate = referencesStorage.getLastUpdatedDate();
        if (lastUpdatedDate != null) {
            Calendar timeToUpdate = (Calendar) lastUpdatedDate.clone();
            timeToUpdate.add(Calendar.DATE, 1);
            Calendar now = Calendar.getInstance();

            if (lastUpdatedDate.before(now) && now.before(timeToUpdate)) {
                needToUpdate = false;
            }
        }


        return needToUpdate;
    }


}
