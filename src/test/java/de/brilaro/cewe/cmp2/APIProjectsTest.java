/*
 * Starts a local cloud API server on a free port before each test and points the client's
 * discovery at it through a system property. tearDown clears that property before closing the
 * server, so no later test sees either. The single test runs in a fixed order: register a user,
 * fail to log in with a wrong password, then log in and store the session on the API object. It
 * then creates a project, renames it while holding its lock, and releases the lock. Finally it
 * checks that the same update is refused, while the listing still shows the renamed title.
 */
package de.brilaro.cewe.cmp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.cmp2.account.session.CMPLoginWithPassword;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.account.user.CMPNewUser;
import de.brilaro.cewe.cmp2.errors.APIError;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.CMPUpdateProject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cmp.CloudApiServer;
import std.Result;

/**
 * The cloud API client, found through discovery, against the local cloud service: an account is
 * made, signed in to, and a project is created locked, changed under its lock and refused
 * without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class APIProjectsTest {

    private CloudApiServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; the client learns the address only through
        // the discovery URL set on the next line.
        mServer = CloudApiServer.start(0);
        System.setProperty("cmp.discovery.url", mServer.getDiscoveryUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("cmp.discovery.url");
        mServer.close();
    }

    @Test
    public void accountSessionAndLockedProject() {
        API api = new API("key", "1.0");
        assertTrue(api.account.user.post(new CMPNewUser("de_DE", "MRS", "Anna", "Muster", "anna@example.org", "secret12",
                "phone", true, null)).isOk());
        // The password differs from the one registered, so the post yields an error result, not a
        // session, and its cause is checked next.
        Result<CMPSession, ?> wrong = api.account.session.post(new CMPLoginWithPassword("anna@example.org", "phone", "secret", false));
        assertEquals(APIError.Cause.INVALID_LOGIN, ((APIError) wrong.getErr()).getType());
        // Every later call on api runs under the session stored here.
        api.setSession(api.account.session.post(new CMPLoginWithPassword("anna@example.org", "phone", "secret12", true)).get());
        assertEquals("anna@example.org", api.getSession().getUser().getLogin());

        CMPProject created = api.projects.post(new CMPNewProject("Holidays", 8001, 4, 8581, "", "{}", "push", null, null, null, null)).get();
        assertFalse(created.getLockId().isEmpty());
        // The lock id travels twice: inside the update body and, below, as the put argument.
        CMPUpdateProject renamed = new CMPUpdateProject("Summer", 8001, 4, 8581, "", "{}", null, null, null, created.getLockId());
        assertEquals("Summer", api.projects.put(created.getId(), created.getLockId(), renamed).get().getTitle());
        assertTrue(api.projects.lockHint(created.getId()).delete(created.getLockId()).isOk());

        // Same update and same lock id as the successful rename, but the lock was deleted just
        // above, so the server refuses it.
        Result<CMPProject, ?> unlocked = api.projects.put(created.getId(), created.getLockId(), renamed);
        assertEquals(APIError.Cause.NO_LOCK_SET, ((APIError) unlocked.getErr()).getType());
        // The refused update changed nothing, so the only project listed still has the title from
        // the rename.
        assertEquals("Summer", api.projects.get().get().get(0).getTitle());
    }
}
