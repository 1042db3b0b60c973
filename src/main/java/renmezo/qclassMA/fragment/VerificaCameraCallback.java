/*
 * Implements Utilidade.callbackVoid so that, on finish, it calls verificaCamera on the
 * AulaFragment it was built with.
 */
package renmezo.qclassMA.fragment;

import renmezo.qclassMA.util.Utilidade;

class VerificaCameraCallback implements Utilidade.callbackVoid {

    final AulaFragment aulaFragment;

    VerificaCameraCallback(AulaFragment aulaFragment) {
        this.aulaFragment = aulaFragment;
    }

    @Override
    public void onFinish() {
        aulaFragment.verificaCamera();
    }



}
