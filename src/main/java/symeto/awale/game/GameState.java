package symeto.awale.game;

import java.util.Arrays;

import symeto.awale.prefs.Prefs;

/**
 * Etat de la partie défini par :
 *  - l'état des cases
 *  - les scores
 *  générateurs de coups d'un candidat avec mise à jour du score et des cases
 */
class GameState {
    private final Prefs prefs;

    //tableau des scores et des cases stockés dans le gameState pour simplifier
    //joueur 1 => case 0 à 5
    //joueur 2 => case 6 à 11
    int []holes; //nombre de graines dans les cases
    int []scores; //score

    //construction à partir du dernier état initial enregistré
    GameState() {
        prefs = Prefs.getPrefs();
        // copyOf pads with zeros or truncates, so the board always has exactly 12 holes.
        this.holes = Arrays.copyOf(prefs.getSavedHoles(), 12);
        this.scores = new int[]{0, 0};
    }

    //construction simple à partir d'un tableau et d'un offset
    //les scores suivent les 12 cases dans le tableau
    GameState(int []srcholes, int offset) {
        this.holes = new int[12];
        this.scores = new int[2];
        // srcholes must hold 14 values from offset: the 12 holes followed by the 2 scores.
        System.arraycopy(srcholes, offset, holes, 0, 12);
        System.arraycopy(srcholes, offset+12, scores, 0, 2);

        prefs = Prefs.getPrefs();
    }

    /**
     * A move needs a non-empty hole. When the opponent has no seeds, the move must reach the
     * opponent's first hole. For player 1 from hole 3 that takes (6 - 3 + 12) % 12 = 3 seeds.
     */
    boolean isValidStroke(int iHole, int player) {
        if (holes[iHole] == 0)
            return false;

        //le joueur adverse n'a pas de graines
        int player2 = 3 - player;
        if ((playerSeeds(player2) == 0) && (holes[iHole] < (firstHole(player2) - iHole + 12) % 12))
            return false;
        return true;
    }

    //nombre de graines du joueur
    private int playerSeeds(int player) {
        int firstHole = firstHole(player);
        return holes[firstHole] + holes[firstHole + 1] + holes[firstHole + 2]
               + holes[firstHole + 3] + holes[firstHole + 4] + holes[firstHole + 5];
    }

    //nombre de graines sur le plateau
    private int getTotalSeeds() {
        return playerSeeds(1) + playerSeeds(2);
    }

    //nombre de cases pouvant être saisies
    private int holesToPick(int l, int player) {
        // A fresh copy is built on each call, so its seed totals match the current board. Passing
        // player == 1 makes holes 6 to 11 the capture side when player 1 moves.
        GameStateS gameStateS = new GameStateS(this);

        return gameStateS.holesToPick(l, player == 1);
    }

    //indique si on est dans une position initiale
    boolean isInitialState() {
        //comparaison de l'état avec le dernier sauvegardé
        return Arrays.equals(holes, prefs.getSavedHoles());
    }

    boolean isDefaultInitialState() {
        return Prefs.isDefautInitialState(holes);
    }

    //partie terminée si plus de graine sur le plateau
    boolean checkFinished() {
        for (int i = 0; i < 12; i++)
            if (holes[i] != 0)
                return false;
        return true;
    }

    //incrémente une étape du jeu, retourne vrai si encore du mouvement, faux s'il y a arrêt
    boolean nextPlayIncrement(final Stepper stepper, int player, final StateStack stack) {
        // Step 0 lifts the seeds, step 1 sows one seed per call, and step 2 captures one hole per
        // call. Steps 3 and 4 sweep the remaining seeds at the end of the game.
        switch (stepper.step) {
            case 0:
                stepper.count = holes[stepper.index0];
                holes[stepper.index0] = 0;
                stepper.step = 1;
                return true;

            case 1:
                stepper.increment();
                // The starting hole is never sown back into.
                if (stepper.curIndex == stepper.index0)
                    stepper.increment();

                holes[stepper.curIndex]++;
                stepper.count--;

                if (stepper.count > 0)
                    return true;

                stepper.count = holesToPick(stepper.curIndex, player);
                if (stepper.count == 0) {
                    if (checkFinPartie(stepper, player, stack))
                        //partie terminée
                        return true;
                    else
                        //fin de la stroke
                        return false;
                }
                stepper.step = 2;
                // This offsets the decrement after the switch, so the last sown hole is the first
                // one captured.
                stepper.increment();
                break;

            case 2:
                break;

            // The sweep starts after index0 and stops once it is back there, emptying one hole per
            // call with index0 last. count is 0 on entry, because the end check is only reached
            // once count is 0.
            case 3:
            case 4:
                do {
                    stepper.increment();
                    //passe les cases vides
                } while ((holes[stepper.curIndex] == 0) && (stepper.curIndex != stepper.index0));

                //case non vide ou on s'est baladé sans rien trouver => fin de la partie
                if (prefs.equalityOnStop() || (stepper.step == 3)) {
                    //on cumule les graines de la case pour la répartition finale
                    stepper.count += holes[stepper.curIndex];
                }
                else {
                    //les graines de la case reviennent à son propriétaire
                    int idxScore = stepper.curIndex/6;
                    scores[idxScore] += holes[stepper.curIndex];
                }
                holes[stepper.curIndex] = 0;

                if (stepper.curIndex == stepper.index0) {
                    if (stepper.step == 3)
                        scores[otherPlayer(player) - 1] += stepper.count;
                    else {
                        //répartition en cas d'égalité
                        scores[player - 1] += (stepper.count + 1) / 2;
                        scores[otherPlayer(player) - 1] += stepper.count / 2;
                    }
                    //trouvé la case initiale de famine, fin de la partie
                    return false;
                }
                return true;

            default:
                return true;
        }
        //ramassage de la case courante en reculant
        stepper.decrement();
        scores[player - 1] += holes[stepper.curIndex];
        holes[stepper.curIndex] = 0;
        stepper.count--;

        // count reaches 0 only after the last captured hole, so the end of game is checked once
        // per stroke.
        if (stepper.count <= 0) {
            if (!checkFinPartie(stepper, player, stack))
                return false;
        }
        return true;
    }

    private boolean checkFinPartie(Stepper stepper, int player, final StateStack stack) {
        int iEndCode;
        // Famine is tested first, so it takes priority over the other end conditions. endCode 1 is
        // famine; codes 2 to 4 come from checkRemaining.
        if (checkFamine(player)) {
            stepper.step = 3;
            stepper.endCode = 1;
        }
        else if ((iEndCode = checkRemaining(stack)) != 0) {
            stepper.step = 4;
            stepper.endCode = iEndCode;
        }
        else
            return false;
        stepper.index0 = stepper.curIndex;  //on sauvegarde l'index de début de famine
        return true;
    }

    //test de famine
    private boolean checkFamine(int player) {
        if (playerSeeds(player) != 0)
            return false;

        if (player == 1) {
            // Hole 11 needs 1 seed to reach hole 0 and hole 6 needs 6. If no hole has enough, the
            // opponent cannot feed the player.
            if ((holes[11] < 1) && (holes[10] < 2) && (holes[9] < 3)
                    && (holes[8] < 4) && (holes[7] < 5) && (holes[6] < 6))
                //famine, remplissage avec les graines restantes de l'adversaire
                return true;
        }
        else {
            if ((holes[5] < 1) && (holes[4] < 2) && (holes[3] < 3)
                    && (holes[2] < 4) && (holes[1] < 5) && (holes[0] < 6))
                return true;
        }

        return false;
    }

    //en cas de fin sans famine, vérifie les conditions d'arrêt
    //renvoie le code de fin de la partie si fin de partie par condition du score, minimum de graines ou répétition
    //sinon retourne 0
    private int checkRemaining(final StateStack stack) {
        // The order sets priority: score first, then the seed minimum, then cycling.
        if (prefs.stopOnMoreHalf(scores[0], scores[1]))
            return 2;
        if (prefs.stopOnMin(getTotalSeeds()))
            return 3;
        // Cycling is searched only when prefs allow it for the current seed total.
        if (prefs.canStopOnCycling(getTotalSeeds())) {
            if (stack.checkCycling(this))
                return 4;
        }
        return 0;
    }

    //premier trou pour le joueur
    static int firstHole(int player) {
        return (player - 1) * 6;
    }

    //joueur adverse
    private static int otherPlayer(int player) {
        return 3 - player;
    }
}
