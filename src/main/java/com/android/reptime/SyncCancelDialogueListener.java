package com.android.reptime;

/**
 * Callback for dismissing the cancel sync dialogue
 */
interface SyncCancelDialogueListener {
    /**
     * Implementers close the cancel sync dialogue; nothing is passed back.
     */
    void dismissDialogue();
}
