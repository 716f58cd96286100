// Plain stand-in for Brigadier (com.mojang.brigadier.context.CommandContext), not the real thing.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source running a command, the line and the arguments parsed from it. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (type.isPrimitive() ? !wrap(type).isInstance(value) : !type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + type);
        }
        @SuppressWarnings("unchecked")
        V v = (V) value;
        return v;
    }

    private static Class<?> wrap(Class<?> type) {
        // Byte, short and char map to Object here, so any value passes the check for them;
        // Brigadier maps every primitive type to its wrapper.
        return type == int.class ? Integer.class : type == boolean.class ? Boolean.class : type == long.class ? Long.class
                : type == double.class ? Double.class : type == float.class ? Float.class : Object.class;
    }
}
