/*
 * Request codes for runtime permission prompts for audio recording and storage writes.
 */
package com.privirix.margaritareminder.Constants;

public class Permitions {
    public final static int CONST_RECORD_AUDIO = 11001;
    public final static int CONST_WRITE_CARD_IMAGES = 11002;
}
