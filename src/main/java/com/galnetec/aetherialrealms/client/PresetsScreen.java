/*
 * Lets the user keep named presets and exchange settings as JSON text, with loads and pastes
 * copying into the draft passed from the settings screen, so that screen sees the change in place.
 * init rebuilds every widget from the preset list, the scroll offset, the selected name and the
 * name box text; most actions set a status through say and call rebuildWidgets. render draws the
 * title, a hint when no presets exist and the status message over the widgets.
 */
package com.galnetec.aetherialrealms.client;

import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Save and load named presets, or move them around as JSON text. */
final class PresetsScreen extends Screen {
	/**
	 * Preset buttons per page; the arrows move the offset by this amount.
	 */
	private static final int VISIBLE = 8;

	private final Screen parent;
	private final AetherialWorldSettings draft;
	private List<String> presets = List.of();
	/**
	 * Name picked from the list; null disables Load and Delete.
	 */
	private String selected;
	private EditBox nameBox;
	/**
	 * Index of the first listed preset; init clamps it on every rebuild.
	 */
	private int offset;
	private String message = "";
	private boolean failed;

	PresetsScreen(Screen parent, AetherialWorldSettings draft) {
		super(Component.literal("Sky Islands Presets"));
		this.parent = parent;
		this.draft = draft;
	}

	@Override
	protected void init() {
		presets = AetherialWorldSettings.listPresets();
		// Clamps after the list shrank or the down arrow overshot: with 10 presets the highest
		// offset is 2, so pressing down from 0 sets 8 and the rebuild brings it back to 2.
		offset = Math.max(0, Math.min(offset, Math.max(0, presets.size() - VISIBLE)));
		int w = Math.min(420, width - 40);
		int left = (width - w) / 2;
		int y = 40;
		for (int i = offset; i < Math.min(presets.size(), offset + VISIBLE); i++) {
			String name = presets.get(i);
			// Each button captures its own name; the selected one gets a "> " prefix.
			addRenderableWidget(Button.builder(Component.literal((name.equals(selected) ? "> " : "") + name), b -> {
				selected = name;
				// nameBox is read when clicked, after init has assigned the new box, and the name
				// is copied in so Save can overwrite that preset.
				nameBox.setValue(name);
				rebuildWidgets();
			}).bounds(left, y, w, 20).build());
			y += 22;
		}
		if (presets.size() > VISIBLE) {
			addRenderableWidget(Button.builder(Component.literal("↑"), b -> {
				offset = Math.max(0, offset - VISIBLE);
				rebuildWidgets();
			}).bounds(left + w + 6, 40, 20, 20).build());
			addRenderableWidget(Button.builder(Component.literal("↓"), b -> {
				offset += VISIBLE;
				rebuildWidgets();
			}).bounds(left + w + 6, 40 + (VISIBLE - 1) * 22, 20, 20).build());
		}

		int row = 40 + VISIBLE * 22 + 10;
		// Each init creates a new EditBox, so the typed text is carried over from the old one.
		String oldName = nameBox != null ? nameBox.getValue() : "";
		nameBox = new EditBox(font, left, row, w, 20, Component.literal("Preset name"));
		nameBox.setMaxLength(40);
		nameBox.setValue(oldName);
		addRenderableWidget(nameBox);
		int bw = (w - 12) / 3;
		row += 26;
		addRenderableWidget(Button.builder(Component.literal("Save"), b -> {
			// The cleaned name is what gets saved and, on success, becomes the selection; a false
			// result from savePreset shows the naming hint as an error.
			String clean = AetherialWorldSettings.cleanPresetName(nameBox.getValue());
			boolean ok = AetherialWorldSettings.savePreset(clean, draft);
			say(ok ? "Saved preset \"" + clean + "\"" : "Enter a preset name (letters, numbers, spaces)", !ok);
			if (ok) {
				selected = clean;
			}
			rebuildWidgets();
		}).bounds(left, row, bw, 20).build());
		Button load = Button.builder(Component.literal("Load"), b -> {
			AetherialWorldSettings loaded = AetherialWorldSettings.loadPreset(selected);
			if (loaded == null) {
				say("Could not read preset \"" + selected + "\"", true);
			} else {
				// Copies into the same draft object rather than replacing it, so the settings
				// screen keeps editing the loaded values.
				AetherialSettingsScreen.copyInto(loaded, draft);
				say("Loaded preset \"" + selected + "\"", false);
			}
		}).bounds(left + bw + 6, row, bw, 20).build();
		// Load and Delete need a selection; they are enabled again once a list entry is clicked.
		load.active = selected != null;
		addRenderableWidget(load);
		Button delete = Button.builder(Component.literal("Delete"), b -> {
			boolean ok = AetherialWorldSettings.deletePreset(selected);
			// The message uses the name before the selection is cleared, which happens after
			// success and failure alike.
			say(ok ? "Deleted preset \"" + selected + "\"" : "Could not delete \"" + selected + "\"", !ok);
			selected = null;
			rebuildWidgets();
		}).bounds(left + 2 * (bw + 6), row, bw, 20).build();
		delete.active = selected != null;
		addRenderableWidget(delete);

		row += 24;
		addRenderableWidget(Button.builder(Component.literal("Copy as JSON"), b -> {
			Minecraft.getInstance().keyboardHandler.setClipboard(draft.toJson());
			say("Current settings copied to the clipboard", false);
		}).bounds(left, row, (w - 6) / 2, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Paste JSON"), b -> {
			// fromJson returning null is taken as clipboard text that is not settings, and the
			// draft is left as it was.
			AetherialWorldSettings pasted = AetherialWorldSettings.fromJson(Minecraft.getInstance().keyboardHandler.getClipboard());
			if (pasted == null) {
				say("The clipboard does not contain Aetherial Realms settings", true);
			} else {
				AetherialSettingsScreen.copyInto(pasted, draft);
				say("Settings pasted from the clipboard", false);
			}
		}).bounds(left + (w - 6) / 2 + 6, row, (w - 6) / 2, 20).build());

		addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
			.bounds(width / 2 - 75, height - 28, 150, 20).build());
	}

	private void say(String text, boolean error) {
		message = text;
		failed = error;
	}

	@Override
	public void onClose() {
		Minecraft.getInstance().setScreen(parent);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		g.drawCenteredString(font, title, width / 2, 14, 0xFFFFFF);
		if (presets.isEmpty()) {
			g.drawCenteredString(font, "No saved presets yet. Type a name below and press Save.", width / 2, 48,
				0xA6A6A6);
		}
		// The message persists across rebuilds because say stores it in fields that init does not
		// reset.
		if (!message.isEmpty()) {
			g.drawCenteredString(font, message, width / 2, height - 44, failed ? 0xFF7777 : 0x88FF88);
		}
	}
}
