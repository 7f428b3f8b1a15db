// Stand-in for the Paper server API (see README): how an advancement is shown.
package io.papermc.paper.advancement;

public interface AdvancementDisplay {
    boolean doesAnnounceToChat();
}
