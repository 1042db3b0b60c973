/*
 * Builds one session's set of eight DAOs over a single SQLite database, each with its own copy of
 * a shared configuration and its own identity scope. The constructor clones each config, starts
 * its scope, builds the DAO around it and registers it under its entity class. The scopes are kept
 * as fields so that clear() can empty all eight caches at once. The getters hand out the DAO
 * instances built here, so every caller of one session shares the same caches.
 */
package renmezo.qclassMA.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.BiometriaAula;
import renmezo.qclassMA.domain.ComportamentoAula;
import renmezo.qclassMA.domain.ConteudoProgramaticoAula;
import renmezo.qclassMA.domain.EventoAula;
import renmezo.qclassMA.domain.FaltaAula;
import renmezo.qclassMA.domain.InfracaoAula;
import renmezo.qclassMA.domain.Localizacao;

/**
 * Master of DAO: knows all DAOs.
 * */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; each holds the identity scope that caches loaded entities of one
     * type, and clear() empties these scopes.
     */
    private final DaoConfig conteudoProgramaticoAulaDaoConfig;
    private final DaoConfig eventoAulaDaoConfig;
    private final DaoConfig comportamentoAulaDaoConfig;
    private final DaoConfig faltaAulaDaoConfig;
    private final DaoConfig infracaoAulaDaoConfig;
    private final DaoConfig localizacaoDaoConfig;
    private final DaoConfig biometriaAulaDaoConfig;
    private final DaoConfig aulaDaoConfig;

    /**
     * Built once in the constructor and never replaced, so each getter returns the same instance
     * for the whole life of the session.
     */
    private final ConteudoProgramaticoAulaDao conteudoProgramaticoAulaDao;
    private final EventoAulaDao eventoAulaDao;
    private final ComportamentoAulaDao comportamentoAulaDao;
    private final FaltaAulaDao faltaAulaDao;
    private final InfracaoAulaDao infracaoAulaDao;
    private final LocalizacaoDao localizacaoDao;
    private final BiometriaAulaDao biometriaAulaDao;
    private final AulaDao aulaDao;

    /**
     * daoConfigMap must hold an entry for all eight DAO classes; a missing one makes get return
     * null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the scope started below belongs to this session alone, so sessions built
        // from the same map do not share cached entities.
        conteudoProgramaticoAulaDaoConfig = daoConfigMap.get(ConteudoProgramaticoAulaDao.class).clone();
        conteudoProgramaticoAulaDaoConfig.initIdentityScope(type);

        eventoAulaDaoConfig = daoConfigMap.get(EventoAulaDao.class).clone();
        eventoAulaDaoConfig.initIdentityScope(type);

        comportamentoAulaDaoConfig = daoConfigMap.get(ComportamentoAulaDao.class).clone();
        comportamentoAulaDaoConfig.initIdentityScope(type);

        faltaAulaDaoConfig = daoConfigMap.get(FaltaAulaDao.class).clone();
        faltaAulaDaoConfig.initIdentityScope(type);

        infracaoAulaDaoConfig = daoConfigMap.get(InfracaoAulaDao.class).clone();
        infracaoAulaDaoConfig.initIdentityScope(type);

        localizacaoDaoConfig = daoConfigMap.get(LocalizacaoDao.class).clone();
        localizacaoDaoConfig.initIdentityScope(type);

        biometriaAulaDaoConfig = daoConfigMap.get(BiometriaAulaDao.class).clone();
        biometriaAulaDaoConfig.initIdentityScope(type);

        aulaDaoConfig = daoConfigMap.get(AulaDao.class).clone();
        aulaDaoConfig.initIdentityScope(type);

        // The configs must already have their scopes here, because each DAO is built from its
        // config; passing this ties the DAO to this session.
        conteudoProgramaticoAulaDao = new ConteudoProgramaticoAulaDao(conteudoProgramaticoAulaDaoConfig, this);
        eventoAulaDao = new EventoAulaDao(eventoAulaDaoConfig, this);
        comportamentoAulaDao = new ComportamentoAulaDao(comportamentoAulaDaoConfig, this);
        faltaAulaDao = new FaltaAulaDao(faltaAulaDaoConfig, this);
        infracaoAulaDao = new InfracaoAulaDao(infracaoAulaDaoConfig, this);
        localizacaoDao = new LocalizacaoDao(localizacaoDaoConfig, this);
        biometriaAulaDao = new BiometriaAulaDao(biometriaAulaDaoConfig, this);
        aulaDao = new AulaDao(aulaDaoConfig, this);

        // Maps each entity class to its DAO so the session's class-based calls on the base class
        // can find the right DAO for an entity.
        registerDao(ConteudoProgramaticoAula.class, conteudoProgramaticoAulaDao);
        registerDao(EventoAula.class, eventoAulaDao);
        registerDao(ComportamentoAula.class, comportamentoAulaDao);
        registerDao(FaltaAula.class, faltaAulaDao);
        registerDao(InfracaoAula.class, infracaoAulaDao);
        registerDao(Localizacao.class, localizacaoDao);
        registerDao(BiometriaAula.class, biometriaAulaDao);
        registerDao(Aula.class, aulaDao);
    }

    /**
     * Empties every cache, so later loads build new objects from the database instead of returning
     * instances this session already holds.
     */
    public void clear() {
        conteudoProgramaticoAulaDaoConfig.getIdentityScope().clear();
        eventoAulaDaoConfig.getIdentityScope().clear();
        comportamentoAulaDaoConfig.getIdentityScope().clear();
        faltaAulaDaoConfig.getIdentityScope().clear();
        infracaoAulaDaoConfig.getIdentityScope().clear();
        localizacaoDaoConfig.getIdentityScope().clear();
        biometriaAulaDaoConfig.getIdentityScope().clear();
        aulaDaoConfig.getIdentityScope().clear();
    }

    /**
     * Same instance on every call, bound to this session's identity scope.
     */
    public ConteudoProgramaticoAulaDao getConteudoProgramaticoAulaDao() {
        return conteudoProgramaticoAulaDao;
    }

    public EventoAulaDao getEventoAulaDao() {
        return eventoAulaDao;
    }

    public ComportamentoAulaDao getComportamentoAulaDao() {
        return comportamentoAulaDao;
    }

    public FaltaAulaDao getFaltaAulaDao() {
        return faltaAulaDao;
    }

    public InfracaoAulaDao getInfracaoAulaDao() {
        return infracaoAulaDao;
    }

    public LocalizacaoDao getLocalizacaoDao() {
        return localizacaoDao;
    }

    public BiometriaAulaDao getBiometriaAulaDao() {
        return biometriaAulaDao;
    }

    public AulaDao getAulaDao() {
        return aulaDao;
    }

}
