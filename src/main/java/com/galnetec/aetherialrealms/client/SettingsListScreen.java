/*
 * Builds a scrollable settings list over a shared draft settings object. A subclass registers rows
 * through the authoring helpers, and each init then turns the visible rows into widgets. Each
 * on-screen numeric field gets an EditBox, stored at the same index as its Num. commitBoxes reads
 * those boxes back into the draft. Button clicks and scrolling call it first, then rebuild every
 * widget, so the new scroll position, visibility and values are applied. render draws labels and
 * help text from the same row heights, so text and widgets stay lined up.
 */
package com.galnetec.aetherialrealms.client;

import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared base for the settings screens. Each screen declares a flat list of
 * rows — headers, labelled numeric fields, buttons and toggles — and this base
 * lays them out as a scrollable list with wrapped help text. Screen-specific
 * drawing is supplied by the subclass's {@link #drawChrome}.
 */
abstract class SettingsListScreen extends Screen {

    /** A numeric field: getter formats the current draft value, setter writes a parsed value back. */
    record Num(String name, Function<AetherialWorldSettings, String> get,
               BiConsumer<AetherialWorldSettings, Double> set, double min, double max, boolean decimal) {}

    static Num whole(String name, Function<AetherialWorldSettings, Integer> get,
                     BiConsumer<AetherialWorldSettings, Integer> set, int min, int max) {
        // Math.round returns a long, so it is cast to int. commitBoxes has already rejected
        // fractional input for whole fields, so the rounding only converts 3.0 to 3.
        return new Num(name, s -> Integer.toString(get.apply(s)),
                (s, v) -> set.accept(s, (int) Math.round(v)), min, max, false);
    }

    static Num decimal(String name, Function<AetherialWorldSettings, Double> get,
                       BiConsumer<AetherialWorldSettings, Double> set, double min, double max) {
        return new Num(name, s -> trim(get.apply(s)), set, min, max, true);
    }

    private static String trim(double v) {
        // Rounds to three decimals for display, e.g. 0.12345 becomes 0.123 and prints as "0.123",
        // and 2 prints as "2.0".
        return Double.toString(Math.round(v * 1000.0) / 1000.0);
    }

    /** One row. Header rows use {@code label} and the first {@code help} line as subtitle. */
    static final class Row {
        String label;
        List<String> help = List.of();
        boolean header;
        List<Num> nums = List.of();
        Supplier<String> buttonText;   // null = no button
        Runnable buttonAction;
        /**
         * Checked on every layout and render, so a change in visibility only affects widgets after
         * the next rebuild.
         */
        BooleanSupplier visible = () -> true;
    }

    protected final Screen parent;
    protected final AetherialWorldSettings draft;
    protected final List<Row> rows = new ArrayList<>();
    /**
     * Parallel to boxNums: index i of each list describes the same field. Both are cleared and
     * refilled together in init.
     */
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<Num> boxNums = new ArrayList<>();
    /**
     * A non-empty error is shown instead of the notice, in red rather than green.
     */
    protected String error = "";
    protected String notice = "";
    /**
     * Pixel offset into the list, kept between 0 and totalHeight minus viewHeight.
     */
    protected double scroll;

    /**
     * listTop and listBottomMargin bound the scrolling viewport, so a subclass that changes them
     * before init moves the list area.
     */
    protected int listTop = 40;
    protected int listBottomMargin = 64;

    protected SettingsListScreen(Component title, Screen parent, AetherialWorldSettings draft) {
        super(title);
        this.parent = parent;
        this.draft = draft;
    }

    // -- Row authoring --------------------------------------------------------

    protected Row header(String title, String subtitle) {
        Row r = new Row();
        r.header = true;
        r.label = title;
        r.help = List.of(subtitle);
        rows.add(r);
        return r;
    }

    protected Row numbers(String label, List<String> help, Num... nums) {
        Row r = new Row();
        r.label = label;
        r.help = help;
        r.nums = List.of(nums);
        rows.add(r);
        return r;
    }

    protected Row button(String label, List<String> help, Supplier<String> text, Runnable action) {
        Row r = new Row();
        r.label = label;
        r.help = help;
        r.buttonText = text;
        r.buttonAction = action;
        rows.add(r);
        return r;
    }

    /** A toggle button with one numeric field beside it. */
    protected Row toggleWithNumber(String label, List<String> help, Supplier<String> text, Runnable action, Num num) {
        Row r = button(label, help, text, action);
        r.nums = List.of(num);
        return r;
    }

    /** Subclass adds its footer buttons/fields at the bottom of the screen. */
    protected abstract void addButtons(int left, int cw, int y);

    // -- Layout ---------------------------------------------------------------

    protected int contentWidth() {
        // Caps at 760 and leaves 20 px on each side, e.g. a 400-wide screen gives 360.
        return Math.min(760, this.width - 40);
    }

    private int textWidth() {
        // The wrapped help column sits to the left of the right-aligned controls.
        int cw = contentWidth();
        // The help text gets the width left over by the controls column, minus a 12 px gap. For
        // example, cw 760 leaves 760 - 360 - 12 = 388, and cw 300 leaves 300 - 150 - 12 = 138.
        return cw - Math.min(360, cw / 2) - 12;
    }

    private List<FormattedCharSequence> wrapped(Row row) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : row.help) {
            // Help text is wrapped to at least 40 px, so very narrow screens still yield lines.
            out.addAll(this.font.split(Component.literal(line), Math.max(40, textWidth())));
        }
        return out;
    }

    private int rowHeight(Row row) {
        if (row.header) return 44;
        int lines = wrapped(row).size();
        // The height is a 16 px label, 13 px per help line and 8 px padding, with a minimum of 36.
        // Two lines give 50, and zero lines give 36.
        return Math.max(36, 16 + lines * 13 + 8);
    }

    private int totalHeight() {
        int h = 0;
        for (Row r : rows) if (r.visible.getAsBoolean()) h += rowHeight(r);
        return h;
    }

    protected int viewHeight() {
        return this.height - this.listTop - this.listBottomMargin;
    }

    @Override
    protected void init() {
        super.init();
        this.boxes.clear();
        this.boxNums.clear();
        // Re-clamps the scroll because a resize or a change in visibility may have shrunk the
        // scrollable range.
        this.scroll = Math.max(0, Math.min(this.scroll, Math.max(0, totalHeight() - viewHeight())));

        int cw = contentWidth();
        int left = (this.width - cw) / 2;
        int right = left + cw;
        int y = this.listTop - (int) this.scroll;

        for (Row row : rows) {
            if (!row.visible.getAsBoolean()) continue;
            int h = rowHeight(row);
            // Centres the 20 px tall control vertically in its row.
            int widgetY = y + (h - 20) / 2;
            // Controls are created only when they fit entirely inside the viewport. A partly
            // scrolled row shows its text without widgets, which is why scrolling rebuilds.
            boolean inView = widgetY >= this.listTop && widgetY + 20 <= this.listTop + viewHeight();
            if (inView && !row.header) {
                int controls = Math.min(360, cw / 2);
                int cx = right - controls;
                if (row.buttonText != null) {
                    // A button alone takes the whole control column, or half of it minus 4 when
                    // fields share the row. With 360 px that gives 176, and the fields get 360 -
                    // 184 = 176.
                    int bw = row.nums.isEmpty() ? controls : controls / 2 - 4;
                    this.addRenderableWidget(Button.builder(Component.literal(row.buttonText.get()), b -> {
                        // Commits typed values first, because the rebuild refills boxes from the
                        // draft and would otherwise drop them. Invalid input skips the action and
                        // leaves the error showing.
                        if (!commitBoxes()) return;
                        row.buttonAction.run();
                        // Rebuilds so the button text, row visibility and field values reflect the
                        // action's effect.
                        this.rebuildWidgets();
                    }).bounds(cx, widgetY, bw, 20).build());
                    cx += bw + 8;
                    controls -= bw + 8;
                }
                int count = row.nums.size();
                for (int i = 0; i < count; i++) {
                    Num num = row.nums.get(i);
                    // Splits the width equally with 6 px gaps, e.g. 360 px for three fields gives
                    // (360 - 12) / 3 = 116 each.
                    int boxW = (controls - (count - 1) * 6) / count;
                    EditBox box = new EditBox(this.font, cx + i * (boxW + 6), widgetY, boxW, 20,
                            Component.literal(num.name()));
                    box.setMaxLength(9);
                    box.setValue(num.get().apply(this.draft));
                    this.addRenderableWidget(box);
                    boxes.add(box);
                    boxNums.add(num);
                }
            }
            y += h;
        }

        addButtons(left, cw, this.height - 28);
    }

    /** Parse every numeric field into the draft. False (with {@link #error} set) if invalid. */
    protected boolean commitBoxes() {
        // Stops at the first invalid field. Fields before it have already been written to the
        // draft.
        for (int i = 0; i < boxes.size(); i++) {
            Num num = boxNums.get(i);
            double value;
            try {
                value = Double.parseDouble(boxes.get(i).getValue().trim());
            } catch (NumberFormatException ignored) {
                error = "Enter a number for " + num.name();
                return false;
            }
            // Whole fields reject 2.5 but accept "3.0".
            if (!num.decimal() && value != Math.rint(value)) {
                error = num.name() + " must be a whole number";
                return false;
            }
            // Both bounds are inclusive.
            if (value < num.min() || value > num.max()) {
                error = num.name() + " must be " + fmt(num.min()) + " to " + fmt(num.max());
                return false;
            }
            num.set().accept(this.draft, value);
        }
        this.error = "";
        return true;
    }

    private static String fmt(double v) {
        // Drops a zero fraction, so 64.0 prints as "64" and 0.5 stays "0.5".
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = Math.max(0, totalHeight() - viewHeight());
        // Returning false when nothing can scroll leaves the event unconsumed.
        if (max == 0) return false;
        if (!commitBoxes()) return true;   // don't rebuild over a broken value
        // Each wheel step moves 24 px, and positive scrollY scrolls up, e.g. scroll 30 with
        // scrollY 1 becomes 6, then is clamped.
        this.scroll = Math.max(0, Math.min(max, this.scroll - scrollY * 24.0));
        this.rebuildWidgets();
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int cw = contentWidth();
        int left = (this.width - cw) / 2;
        int y = this.listTop - (int) this.scroll;

        // Clips row text to the viewport so partly visible rows are cut off at its edges.
        g.enableScissor(0, this.listTop, this.width, this.listTop + viewHeight());
        for (Row row : rows) {
            if (!row.visible.getAsBoolean()) continue;
            int h = rowHeight(row);
            // Draws any row that overlaps the viewport, even partly.
            if (y + h >= this.listTop && y <= this.listTop + viewHeight()) {
                if (row.header) {
                    // Reads help.get(0) as the subtitle, which header always supplies.
                    g.drawString(this.font, "[" + row.label.toUpperCase() + "]", left, y + 12, 0xFFFFFF);
                    g.fill(left, y + 23, left + cw, y + 24, 0xFFA0A0A0);
                    g.drawString(this.font, row.help.get(0), left + 4, y + 30, 0xA6A6A6);
                } else {
                    g.drawString(this.font, row.label, left, y + 6, 0xFFFFFF);
                    List<FormattedCharSequence> lines = wrapped(row);
                    for (int i = 0; i < lines.size(); i++) {
                        // These offsets match rowHeight: the label sits at +6, and help lines
                        // start at +19 with 13 px spacing.
                        g.drawString(this.font, lines.get(i), left, y + 19 + i * 13, 0xA6A6A6);
                    }
                }
            }
            y += h;
        }
        g.disableScissor();

        // Scrollbar.
        int max = Math.max(0, totalHeight() - viewHeight());
        if (max > 0) {
            // The thumb size is proportional with a 24 px minimum, e.g. view 300 and total 900
            // give 100.
            int barH = Math.max(24, viewHeight() * viewHeight() / totalHeight());
            // The thumb moves with the scroll fraction, e.g. half of max with view 300 and thumb
            // 100 puts it 100 px below listTop.
            int barY = this.listTop + (int) ((viewHeight() - barH) * (this.scroll / max));
            // A 4 px track drawn 8 px to the right of the content.
            g.fill(left + cw + 8, this.listTop, left + cw + 12, this.listTop + viewHeight(), 0x40FFFFFF);
            g.fill(left + cw + 8, barY, left + cw + 12, barY + barH, 0xC0FFFFFF);
        }

        // Subclass drawing comes after the list, scrollbar and scissor reset, so it is not clipped
        // to the list.
        drawChrome(g);
        String msg = !this.error.isEmpty() ? this.error : this.notice;
        if (!msg.isEmpty()) {
            g.drawCenteredString(this.font, msg, width / 2, this.height - 44,
                    this.error.isEmpty() ? 0x88FF88 : 0xFF7777);
        }
    }

    /** Screen-specific drawing, done after the list and scrollbar. */
    protected abstract void drawChrome(GuiGraphics g);

    static String onOff(boolean b) {
        return b ? "Enabled" : "Disabled";
    }
}
