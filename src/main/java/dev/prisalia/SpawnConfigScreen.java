/*
 * Lets a client edit a spawn configuration: a scrollable list of rules on the left, three tabs
 * across the top and a paged column of fields for the selected rule or the global settings.
 * fields() turns the current tab into Field records whose getter and setter lambdas read and write
 * cfg, or the rule at index sel, directly. rebuild() throws away every widget and label and
 * recreates them from sel, scroll, tab and fpage, and each button calls it after changing that
 * state. "Guardar" serializes the whole cfg to JSON and sends it to the server, while "Cancelar"
 * only closes the screen.
 */
package dev.prisalia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class SpawnConfigScreen extends Screen {
    private final SpawnConfig cfg;
    private final String[] clones;
    /**
     * sel indexes cfg.rules for the rule being edited, scroll is the index of the first rule row
     * shown, tab picks General (0), Condiciones (1) or Global (2), and fpage is the page of fields
     * shown.
     */
    private int sel = 0, scroll = 0, tab = 0, fpage = 0;

    public SpawnConfigScreen(SpawnConfig cfg, String[] clones) {
        super(Component.literal("CNPC Natural Spawner"));
        this.cfg = cfg;
        this.clones = clones;
    }

    /**
     * Static text drawn by render at (x, y), used for edit-box captions, the empty-list hint and
     * the page counter, refilled on every rebuild.
     */
    private static class Lbl { final String t; final int x, y; Lbl(String t,int x,int y){this.t=t;this.x=x;this.y=y;} }

    /**
     * When opts is null the field is a free-text edit box; otherwise it is a button that cycles
     * through opts, and get/set move the value as a string.
     */
    private record Field(String label, String[] opts, Supplier<String> get, Consumer<String> set) {}

    private final List<Lbl> labels = new ArrayList<>();
    private static final int ROWS = 6, X0 = 140;

    @Override
    protected void init() { rebuild(); }

    /**
     * Returns the trimmed integer or the default d, so " 12 " gives 12 and "abc" gives d.
     */
    private static int pi(String s,int d){ try{return Integer.parseInt(s.trim());}catch(Exception e){return d;} }

    private Field txt(String l, Supplier<String> g, Consumer<String> s){ return new Field(l,null,g,s); }
    /**
     * The fallback is the current value, so typing "1x" leaves the number unchanged instead of
     * zeroing it.
     */
    private Field num(String l, IntSupplier g, IntConsumer s){ return txt(l,()->""+g.getAsInt(),v->s.accept(pi(v,g.getAsInt()))); }
    private Field opt(String l, String[] o, Supplier<String> g, Consumer<String> s){ return new Field(l,o,g,s); }
    private Field bool(String l, BooleanSupplier g, Consumer<Boolean> s){ return opt(l,new String[]{"true","false"},()->""+g.getAsBoolean(),v->s.accept(Boolean.parseBoolean(v))); }
    private Field list(String l, Supplier<List<String>> g, Consumer<List<String>> s){
        // Shown comma-joined; on input, pieces are trimmed and blanks dropped, so "a, ,b," becomes
        // [a, b].
        return txt(l,()->String.join(",",g.get()),v->{List<String> out=new ArrayList<>(); for(String p:v.split(",")) if(!p.isBlank()) out.add(p.trim()); s.accept(out);});
    }

    private List<Field> fields() {
        List<Field> f = new ArrayList<>();
        // The Global tab edits cfg itself, so it works even when there are no rules.
        if (tab == 2) {
            f.add(bool("Mod activo",()->cfg.enabled,v->cfg.enabled=v));
            f.add(num("Intervalo (ticks)",()->cfg.intervalTicks,v->cfg.intervalTicks=v));
            f.add(num("Intentos/ciclo",()->cfg.attemptsPerCycle,v->cfg.attemptsPerCycle=v));
            f.add(num("Dist. min",()->cfg.minDistance,v->cfg.minDistance=v));
            f.add(num("Dist. max",()->cfg.maxDistance,v->cfg.maxDistance=v));
            f.add(num("Max total cerca",()->cfg.maxNearbyTotal,v->cfg.maxNearbyTotal=v));
            f.add(num("Dist. despawn",()->cfg.despawnDistance,v->cfg.despawnDistance=v));
            return f;
        }
        // With no rules, tabs 0 and 1 have no fields and rebuild shows a hint instead.
        if (cfg.rules.isEmpty()) return f;
        SpawnRule r = cfg.rules.get(sel);
        if (tab == 0) {
            f.add(bool("Activa",()->r.enabled,v->r.enabled=v));
            // The option value is "tab:name", split at the first colon, so "3:Guard" sets cloneTab
            // 3 and cloneName "Guard", with tab 1 if the number won't parse.
            if (clones.length > 0)
                f.add(opt("Clon",clones,()->r.cloneTab+":"+r.cloneName,v->{int i=v.indexOf(':');r.cloneTab=pi(v.substring(0,i),1);r.cloneName=v.substring(i+1);}));
            else {
                // Without a clone list the tab and name are typed in by hand.
                f.add(num("Clon: tab",()->r.cloneTab,v->r.cloneTab=v));
                f.add(txt("Clon: nombre",()->r.cloneName,v->r.cloneName=v));
            }
            f.add(num("Peso",()->r.weight,v->r.weight=v));
            f.add(num("Grupo min",()->r.minGroup,v->r.minGroup=v));
            f.add(num("Grupo max",()->r.maxGroup,v->r.maxGroup=v));
            f.add(num("Max cerca",()->r.maxNearby,v->r.maxNearby=v));
            f.add(bool("Despawn lejos",()->r.despawn,v->r.despawn=v));
        } else {
            f.add(list("Dimensiones",()->r.dimensions,v->r.dimensions=v));
            f.add(list("Biomas / #tags",()->r.biomes,v->r.biomes=v));
            f.add(list("Biomas prohibidos",()->r.biomeBlacklist,v->r.biomeBlacklist=v));
            f.add(list("Bloque suelo",()->r.floorBlocks,v->r.floorBlocks=v));
            f.add(num("Y min",()->r.minY,v->r.minY=v));
            f.add(num("Y max",()->r.maxY,v->r.maxY=v));
            f.add(num("Luz bloque min",()->r.minBlockLight,v->r.minBlockLight=v));
            f.add(num("Luz bloque max",()->r.maxBlockLight,v->r.maxBlockLight=v));
            f.add(num("Luz cielo min",()->r.minSkyLight,v->r.minSkyLight=v));
            f.add(num("Luz cielo max",()->r.maxSkyLight,v->r.maxSkyLight=v));
            f.add(opt("Hora",new String[]{"ANY","DAY","NIGHT"},()->r.time,v->r.time=v));
            f.add(opt("Clima",new String[]{"ANY","CLEAR","RAIN","THUNDER"},()->r.weather,v->r.weather=v));
            f.add(opt("Cielo",new String[]{"ANY","OPEN","COVERED"},()->r.sky,v->r.sky=v));
        }
        return f;
    }

    private void rebuild() {
        this.clearWidgets();
        labels.clear();
        // Shows at most ROWS rules from scroll on, marking the selected one with "> " and disabled
        // ones with "(off) ".
        for (int i=0;i<ROWS && scroll+i<cfg.rules.size();i++){
            int idx=scroll+i; SpawnRule r=cfg.rules.get(idx);
            String name=(idx==sel?"> ":"")+(r.enabled?"":"(off) ")+(r.cloneName.isEmpty()?"<sin clon>":r.cloneName);
            // idx is fixed per button; picking a rule returns to its first page of fields.
            this.addRenderableWidget(Button.builder(Component.literal(name),b->{sel=idx;fpage=0;rebuild();}).bounds(8,30+i*22,124,20).build());
        }
        // The arrows sit below the six rows, at y = 30 + 6 * 22 = 162.
        int y=30+ROWS*22;
        this.addRenderableWidget(Button.builder(Component.literal("▲"),b->{scroll=Math.max(0,scroll-1);rebuild();}).bounds(8,y,60,18).build());
        // Scrolls down only while rules remain below the window; with 8 rules scroll stops at 2.
        this.addRenderableWidget(Button.builder(Component.literal("▼"),b->{if(scroll+ROWS<cfg.rules.size())scroll++;rebuild();}).bounds(72,y,60,18).build());
        y+=22;
        this.addRenderableWidget(Button.builder(Component.literal("Nueva"),b->{
            SpawnRule n=new SpawnRule();
            // A new rule takes the first clone entry, split the same way as the Clon option.
            if(clones.length>0){int i=clones[0].indexOf(':');n.cloneTab=pi(clones[0].substring(0,i),1);n.cloneName=clones[0].substring(i+1);}
            // Scrolls so the new rule is the last visible row; sel 9 gives scroll 4, showing rules
            // 4 to 9.
            cfg.rules.add(n); sel=cfg.rules.size()-1; scroll=Math.max(0,sel-ROWS+1); rebuild();
        }).bounds(8,y,40,18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Dup"),b->{
            if(cfg.rules.isEmpty())return;
            // Round-trips the rule through JSON to get an independent copy, then gives it a fresh
            // id so its spawned entities are tagged and counted apart from the original's.
            SpawnRule c=ConfigManager.GSON.fromJson(ConfigManager.GSON.toJson(cfg.rules.get(sel)),SpawnRule.class); c.id=SpawnRule.newId();
            cfg.rules.add(c); sel=cfg.rules.size()-1; rebuild();
        }).bounds(50,y,40,18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Borrar"),b->{
            // Keeps sel in range after removal: deleting the last of three (sel 2) gives sel 1,
            // and an emptied list gives 0.
            if(cfg.rules.isEmpty())return; cfg.rules.remove(sel); sel=Math.max(0,Math.min(sel,cfg.rules.size()-1)); rebuild();
        }).bounds(92,y,40,18).build());

        String[] tabs={"General","Condiciones","Global"};
        for(int i=0;i<tabs.length;i++){final int t=i;
            // The active tab is bracketed, and switching tabs returns to the first field page.
            this.addRenderableWidget(Button.builder(Component.literal((tab==i?"[":"")+tabs[i]+(tab==i?"]":"")),b->{tab=t;fpage=0;rebuild();}).bounds(X0+i*78,6,76,18).build());
        }

        // Fields per page come from the screen height, at least 3; height 270 gives 10, and 23
        // fields then make 3 pages. Clamping fpage here bounds the ">" button, which increments
        // without a check.
        List<Field> fs=fields(); int per=Math.max(3,(height-70)/20); int pages=Math.max(1,(fs.size()+per-1)/per); fpage=Math.min(fpage,pages-1);
        // Edit-box width is the space right of the column minus 120, kept between 80 and 220.
        int fy=32; int w=Math.max(80,Math.min(220, width-X0-120));
        for(int i=fpage*per;i<Math.min(fs.size(),(fpage+1)*per);i++){
            Field fd=fs.get(i);
            if(fd.opts()!=null){
                String[] o=fd.opts();
                // Advances to the option after the current one, wrapping around; a value not in
                // opts gives index -1 and so the first option. The label is updated in place
                // without a rebuild.
                Button b=Button.builder(Component.literal(fd.label()+": "+fd.get().get()),btn->{
                    int k=Arrays.asList(o).indexOf(fd.get().get()); String n=o[(k+1)%o.length]; fd.set().accept(n); btn.setMessage(Component.literal(fd.label()+": "+n));
                }).bounds(X0,fy,Math.min(330,width-X0-10),16).build(); this.addRenderableWidget(b);
            } else {
                // The caption sits at X0 and its edit box at x = 250 on the same row.
                labels.add(new Lbl(fd.label(),X0,fy+4));
                EditBox eb=new EditBox(this.font,250,fy,w,16,Component.empty());
                // The responder writes every keystroke straight into the model through the field's
                // setter.
                eb.setMaxLength(1024); eb.setValue(fd.get().get()); eb.setResponder(fd.set()::accept); this.addRenderableWidget(eb);
            }
            fy+=20;
        }
        if(cfg.rules.isEmpty()&&tab!=2) labels.add(new Lbl("No hay reglas. Pulsa 'Nueva'.",X0,40));
        labels.add(new Lbl("Pag "+(fpage+1)+"/"+pages,X0+50,height-20));
        int by=height-26;
        this.addRenderableWidget(Button.builder(Component.literal("<"),b->{fpage=Math.max(0,fpage-1);rebuild();}).bounds(X0,by,20,18).build());
        this.addRenderableWidget(Button.builder(Component.literal(">"),b->{fpage++;rebuild();}).bounds(X0+24,by,20,18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Guardar"),b->{
            // Sends the entire config as one JSON string in Net.SavePayload, then closes the
            // screen.
            PacketDistributor.sendToServer(new Net.SavePayload(ConfigManager.GSON.toJson(cfg)));
            this.onClose();
        }).bounds(width-150,by,70,18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancelar"),b->this.onClose()).bounds(width-76,by,68,18).build());
    }

    @Override
    public void render(GuiGraphics g,int mx,int my,float pt){
        super.render(g,mx,my,pt);
        // Labels are drawn after super.render so they land on top of the screen's widgets.
        for(Lbl l:labels) g.drawString(this.font,l.t,l.x,l.y,0xCCCCCC,false);
        g.drawString(this.font,"Reglas ("+cfg.rules.size()+")",8,12,0xFFFFFF,false);
    }
}
