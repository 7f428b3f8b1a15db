// Stand-in for the Paper server API (see README): a llama.
package org.bukkit.entity;

public class Llama extends Tameable {
}
