/*
 * Part of the stand-in app server (server.StubServer): the material library that the 3D viewer's
 * material panel lists (service/material/getmaterial) and whose images it downloads and applies.
 * The library holds a few categories of materials; each material's image is a small PNG swatch of
 * its colour, served under /stubfiles/material/<name>.png.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Materials {

    private static final class Material {
        final String id;
        final String name;
        final int rgb;

        Material(String id, String name, int rgb) {
            this.id = id;
            this.name = name;
            this.rgb = rgb;
        }
    }

    /** Category id -> name, and category id -> its materials. */
    private final Map<String, String> categories = new LinkedHashMap<String, String>();
    private final Map<String, List<Material>> byCategory = new LinkedHashMap<String, List<Material>>();

    Materials() {
        add("1", "金属", new Material("11", "steel", 0x8c9094), new Material("12", "copper", 0xb87333),
                new Material("13", "gold", 0xd4af37));
        add("2", "木材", new Material("21", "oak", 0xa67b4f), new Material("22", "walnut", 0x5d432c));
    }

    private void add(String id, String name, Material... materials) {
        categories.put(id, name);
        List<Material> list = new ArrayList<Material>();
        for (Material m : materials) {
            list.add(m);
        }
        byCategory.put(id, list);
    }

    /**
     * getmaterial {pageno, pagesize, searchtext, type, typeid}: type "0" lists the categories,
     * type "1" the materials of category typeid, one page of rows; "total" is the number of pages
     * (the app asks for the next page while its page number is not above it).
     */
    JsonObject list(Req r, String base) {
        int page = Math.max(Accounts.parse(r.get("pageno"), 1), 1);
        int size = Math.max(Accounts.parse(r.get("pagesize"), 20), 1);
        String search = r.get("searchtext");
        List<JsonObject> all = new ArrayList<JsonObject>();
        if ("1".equals(r.get("type"))) {
            List<Material> list = byCategory.get(r.get("typeid"));
            if (list != null) {
                for (Material m : list) {
                    if (m.name.contains(search)) {
                        all.add(Json.obj("id", m.id, "name", m.name, "materialimage",
                                base + "/stubfiles/material/" + m.name + ".png"));
                    }
                }
            }
        } else {
            for (Map.Entry<String, String> c : categories.entrySet()) {
                if (c.getValue().contains(search)) {
                    all.add(Json.obj("id", c.getKey(), "name", c.getValue(), "materialimage", ""));
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            rows.add(all.get(i));
        }
        JsonObject o = Json.ok();
        o.addProperty("total", (all.size() + size - 1) / size);
        o.add("rows", rows);
        return o;
    }

    /** The PNG swatch of a material, by file name ("steel.png"); null when there is none. */
    byte[] image(String fileName) {
        for (List<Material> list : byCategory.values()) {
            for (Material m : list) {
                if ((m.name + ".png").equals(fileName)) {
                    BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < 16; y++) {
                        for (int x = 0; x < 16; x++) {
                            img.setRGB(x, y, m.rgb);
                        }
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(img, "png", out);
                    } catch (IOException e) {
                        return null;
                    }
                    return out.toByteArray();
                }
            }
        }
        return null;
    }
}
