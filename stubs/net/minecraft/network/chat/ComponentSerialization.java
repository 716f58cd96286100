// Plain stand-in for the game (net.minecraft.network.chat.ComponentSerialization), not the real thing.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Components as plain trees: {text} or {translate, with}, style flags, extra parts. */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::encode, ComponentSerialization::decode);

    private ComponentSerialization() {
    }

    private static Object encode(Component c) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (c instanceof MutableComponent m && m.key() != null) {
            map.put("translate", m.key());
            List<Object> with = new ArrayList<>();
            for (Object arg : m.args()) {
                with.add(arg instanceof Component a ? encode(a) : arg instanceof Number || arg instanceof Boolean ? arg : String.valueOf(arg));
            }
            if (!with.isEmpty()) map.put("with", with);
        } else {
            map.put("text", c instanceof MutableComponent m ? m.text() : c.getString());
        }
        Style s = c.getStyle();
        Object color = s.getColor();
        if (color instanceof Enum<?> e) map.put("color", e.name().toLowerCase());
        if (s.isItalic()) map.put("italic", true);
        if (s.isUnderlined()) map.put("underlined", true);
        if (s.getClickEvent() instanceof ClickEvent.OpenUrl u) map.put("click_url", u.uri().toString());
        if (!c.getSiblings().isEmpty()) {
            List<Object> extra = new ArrayList<>();
            for (Component sib : c.getSiblings()) extra.add(encode(sib));
            map.put("extra", extra);
        }
        return map;
    }

    /**
     * Decoding here reads back neither the colour nor the click URL that encode writes, so both
     * are lost on a round trip; the game's component codec restores a component's colour and click
     * event.
     */
    private static Component decode(Object plain) {
        if (plain instanceof String s) return Component.literal(s);
        if (!(plain instanceof Map<?, ?> map)) throw new IllegalArgumentException("not a component: " + plain);
        MutableComponent c;
        if (map.get("translate") instanceof String key) {
            List<Object> args = new ArrayList<>();
            if (map.get("with") instanceof List<?> with) {
                for (Object a : with) args.add(a instanceof Map<?, ?> ? decode(a) : a);
            }
            c = Component.translatable(key, args.toArray());
        } else {
            c = Component.literal(String.valueOf(map.get("text")));
        }
        if (Boolean.TRUE.equals(map.get("italic"))) c.withStyle(s -> s.withItalic(true));
        if (Boolean.TRUE.equals(map.get("underlined"))) c.withStyle(s -> s.withUnderlined(true));
        if (map.get("extra") instanceof List<?> extra) {
            for (Object e : extra) c.append(decode(e));
        }
        return c;
    }
}
