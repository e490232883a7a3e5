package ht.svbase.natives;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.model.SModel;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
	@Test
	public void smoke() throws Exception {
		assertTrue(Natives.isLoaded());
		int v = ViewNatives.createView(0);
		assertTrue(v > 0);
		File f = File.createTempFile("part", ".stl");
		Files.write(f.toPath(), ("solid one\nfacet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex 1 0 0\nvertex 0 1 0\nendloop\nendfacet\nendsolid one\n"
				+ "solid two\nfacet normal 0 0 1\nouter loop\nvertex 5 0 0\nvertex 6 0 0\nvertex 5 1 2\nendloop\nendfacet\nendsolid two\n").getBytes());
		assertEquals(0, ReadNatives.readerOpen(f.getPath(), false, v));
		SModel m = new SModel();
		ReadNatives.readerGetModel(-1, m, v);
		assertEquals(2, m.getSubModels().size());
		assertEquals("two", m.getSubModels().get(1).getName());
		assertFalse(ViewNatives.ObatainAuthorization(v));
		assertNotNull(ViewNatives.getCameraPosition(v));
	}
}
