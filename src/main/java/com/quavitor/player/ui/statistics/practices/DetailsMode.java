package com.quavitor.player.ui.statistics.practices;

/**
 * Modes for practice details
 */

enum DetailsMode {

    /**
     * This constant is declared first, so its ordinal is 0 and MODE_SCRIMMAGES is 1.
     */
    MODE_SHOOTING,

    MODE_SCRIMMAGES

}
