package dev.ixrevo.core.thought;

/**
 * The handful of substitutions a line might need: which mob, which friend,
 * which food item.
 */
public record ThoughtVars(String mob, String friend, String food) {

    /**
     * All fields null: mob and friend use generic text, and food goes to Names.food as null.
     */
    public static final ThoughtVars NONE = new ThoughtVars(null, null, null);

    public static ThoughtVars mob(String name) {
        return new ThoughtVars(name, null, null);
    }

    public static ThoughtVars friend(String name) {
        return new ThoughtVars(null, name, null);
    }

    public static ThoughtVars food(String itemId) {
        return new ThoughtVars(null, null, itemId);
    }
}
