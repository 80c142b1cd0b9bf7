// Stand-in for Minecraft's text box: prints as {value}; the value is cut to the max length (32 by
// default) and the responder hears every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setValue(String v) {
        value = v.length() > maxLength ? v.substring(0, maxLength) : v;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public String shown() {
        return "{" + value + "}";
    }
}
