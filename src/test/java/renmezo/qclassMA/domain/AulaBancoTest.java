/*
 * Robolectric test of how a lesson and its child records are stored in the database. It logs in,
 * picks lesson 5002 from the schedule, attaches a fragment with a device controller, and starts
 * the lesson. It then adds a location, an entry photo, a behaviour, an infraction, an evaluation,
 * a fault and a programme content. The lesson is read back through getAulaDb to check each child
 * and its links. Deleting it twice checks that the second delete reports that nothing was removed.
 */
package renmezo.qclassMA.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.LoginActivity;
import renmezo.qclassMA.fragment.AulaFragment;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Utilidade;

@RunWith(RobolectricTestRunner.class)
public class AulaBancoTest extends TesteComServidor {

    /**
     * Scans every lesson read from the database and returns null when none has the id, which the
     * final assertion relies on.
     */
    private Aula lida(long id) {
        for (Aula aula : Aula.getAulaDb(application)) {
            if (aula.getId() == id) return aula;
        }
        return null;
    }

    @Test
    public void aulaEFilhosSalvosSaoLidosDoBancoEApagados() throws Exception {
        LoginActivity login = entra(LOGIN, SENHA);
        // Login completes asynchronously. Once it has started the next screen, the schedule is in
        // application.aulas.
        espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        Aula aula = null;
        for (Aula daAgenda : application.aulas) {
            // If 5002 is not in the schedule, aula stays null and the calls below fail.
            if (daAgenda.getId() == 5002) aula = daAgenda;
        }
        AulaFragment fragment = AulaFragment.newInstance(application, null);
        // Starting a lesson uses the fragment's device controller, so one is created and set on
        // the field before the lesson starts.
        fragment.dispositivosController = new DispositivosController(application);
        aula.setAulaFragment(fragment);
        // Starting the lesson is what stores it, with situation 2 as read back below.
        aula.iniciarAula(application);

        // The location and the photo are built with null ids, which leaves the ids to the
        // database.
        aula.addLocalizacao(new Localizacao(null, "-2.53", "-44.30", "12", "gps", new Date(), 1f, 20d, 5f,
                Utilidade.retornaTimestamp(), false, "", aula.getId()));
        BiometriaAula foto = new BiometriaAula(null, BiometriaAula.BIO_ORIGEM_ENTRADA, BiometriaAula.BIO_TIPO_FOTO,
                "5002_fa0.jpeg", Utilidade.retornaTimestamp(), true, null, aula.getId());
        aula.addBiometriaAula(foto);
        aula.insereComportamento(application.comportamentos.get(0));
        aula.insereInfracao(application.infracoes.get(0));
        TipoEvento baliza = application.tipoEventoAvaliacao.get(0);
        Evento avaliacao = baliza.getEvento().get(0);
        aula.insereEvento(baliza, avaliacao);
        aula.insereFalta(application.faltas.get(0), Utilidade.retornaTimestamp());
        ConteudoProgramatico conteudo = application.conteudoProgramatico.get(0);
        aula.atualizaConteudoProgramatico(new ConteudoProgramaticoAula(conteudo, "", aula.getId(), false), true);

        // Reads the lesson back from the database rather than the object in memory, so each check
        // below covers what was actually stored.
        Aula salva = lida(5002);
        assertEquals("2", salva.getSituacao());
        assertEquals("-2.53", salva.getLocalizacoes().get(0).getLatitude());
        BiometriaAula bio = salva.getBiometriasAula().get(0);
        assertEquals("5002_fa0.jpeg", bio.getEndereco_arquivo());
        assertEquals(Integer.valueOf(BiometriaAula.BIO_TIPO_FOTO), bio.getCodigo_tipo());
        // The photo's location id must equal the stored location's id, so the photo ends up linked
        // to the location added just before it.
        assertEquals(salva.getLocalizacoes().get(0).getId(), bio.getLocalizacao_id());
        assertEquals(Integer.valueOf(application.comportamentos.get(0).getId_evento()), salva.getComportamentos().get(0).getComportamento_id());
        assertEquals(Integer.valueOf(application.infracoes.get(0).getId_evento()), salva.getInfracoes().get(0).getInfracao_id());
        assertEquals(Integer.valueOf(avaliacao.getId_evento()), salva.getEventos().get(0).getEvento_id());
        assertEquals(Integer.valueOf(application.faltas.get(0).getId_evento()), salva.getFaltasAula().get(0).getFalta_id());
        ConteudoProgramaticoAula cp = salva.getConteudoProgramatico().get(0);
        assertEquals(Integer.valueOf(conteudo.getId_evento()), cp.getConteudo_programatico_id());
        // The true passed when the content was added comes back as checked.
        assertTrue(cp.getChecked());

        assertTrue(Aula.removerAulaBanco(application, 5002L));
        // The first removal returns true and the second returns false, since no row is left to
        // remove.
        assertFalse(Aula.removerAulaBanco(application, 5002L));
        assertEquals(null, lida(5002));
    }
}
