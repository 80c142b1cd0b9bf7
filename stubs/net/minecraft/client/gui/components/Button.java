// Stand-in for Minecraft's button: prints as [label]; the host presses it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    private Button(int x, int y, Component message, OnPress onPress) {
        super(x, y, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public String shown() {
        return "[" + getMessage().getString() + "]";
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Width and height are ignored; Minecraft's button keeps them as its size and click area.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Button build() {
            return new Button(x, y, message, onPress);
        }
    }
}
