package symeto.awale.game;

import java.util.Arrays;

import symeto.awale.prefs.Prefs;

/**
 * Etat de la partie géré par les suggestions pour ne pas perturber la partie en cours temporairement réduit
 */
class GameStateS implements Cloneable {
    private final Prefs prefs;

    //on se limite à l'état de la partie : cases + scores
    private int []holes; //nombre de graines dans les cases
    int score1, score2;  //scores
    int totalSeeds1, totalSeeds2;  //total graines de chaque joueur

    /**
     * The board is copied so that suggestions never change the running game. The totals are
     * computed after the copy because they read holes.
     */
    GameStateS(GameState gameState) {
        this.holes = Arrays.copyOf(gameState.holes, 12);
        this.score1 = gameState.scores[0];
        this.score2 = gameState.scores[1];
        this.totalSeeds1 = playerSeeds1();
        this.totalSeeds2 = playerSeeds2();

        prefs = Prefs.getPrefs();
    }

    GameStateS cloneState() {
        GameStateS result;
        try {
            // clone() shares the holes array, so the array is copied to keep the two states
            // independent.
            result = (GameStateS) clone();
            result.holes = Arrays.copyOf(this.holes, 12);
        }
        catch (CloneNotSupportedException ex) {
            result = null;
        }
        return result;
    }

    private int playerSeeds1() {
        return holes[0] + holes[1] + holes[2] + holes[3] + holes[4] + holes[5];
    }

    private int playerSeeds2() {
        return holes[6] + holes[7] + holes[8] + holes[9] + holes[10] + holes[11];
    }

    //partie terminée ?
    boolean checkFinished() {
        return ((totalSeeds1 == 0) && (totalSeeds2 == 0));
    }

    //coup accepté ?
    boolean isValidStroke(int iHole, boolean bPlayer2) {
        if (holes[iHole] == 0)
            return false;

        if (bPlayer2) {
            //si joueur2 sans graines
            if (totalSeeds2 == 0) {
                //doit avoir de quoi le nourrir
                if (holes[iHole] < 6 - iHole)
                    return false;
            }
        }
        else {
            //si joueur1 sans graines
            if (totalSeeds1 == 0) {
                //doit avoir de quoi le nourrir
                if (holes[iHole] < -iHole + 12)
                    return false;
            }
        }
        return true;
    }

    //joue un coup
    public void play(int iHole, boolean bPlayer2) {
        int	nbSeeds = holes[iHole];
        holes[iHole] = 0;
        int l = iHole;
        //distribution
        for (int i = 0; i < nbSeeds; i++) {
            if (l < 11)
                l++;
            else
                l = 0;
            // The starting hole is skipped. With 12 seeds from hole 3, the other 11 holes get one
            // seed each and hole 4 gets a second one.
            if (l == iHole) {
                if (l < 11)
                    l++;
                else
                    l = 0;
            }
            holes[l]++;
        }

        // The totals are refreshed before holesToPick, which compares against them.
        totalSeeds1 = playerSeeds1();
        totalSeeds2 = playerSeeds2();

        //ramasse les graines
        int nbHolesToPick = holesToPick(l, bPlayer2);
        if (nbHolesToPick > 0) {
            // With bPlayer2, captures come from holes 6 to 11 and go to score1. holesToPick keeps
            // the range on one side.
            if (bPlayer2) {
                for (int i = l; i > l - nbHolesToPick; i--) {
                    score1 += holes[i];
                    totalSeeds2 -= holes[i];
                    holes[i] = 0;
                }
            }
            else {
                for (int i = l; i > l - nbHolesToPick; i--) {
                    score2 += holes[i];
                    totalSeeds1 -= holes[i];
                    holes[i] = 0;
                }
            }
        }

        //test de famine
        checkFamine(bPlayer2);
        //test du reste
        checkRemaining();
    }

    //gère la famine éventuelle
    private void checkFamine(boolean bPlayer2) {
        // A seedless side that cannot be fed ends the game. The feeding side keeps its seeds, both
        // totals become 0, and checkFinished then returns true.
        if (bPlayer2 && (totalSeeds1 == 0)) {
            if ((holes[11] < 1) && (holes[10] < 2) && (holes[9] < 3)
                    && (holes[8] < 4) && (holes[7] < 5) && (holes[6] < 6)) {
                //famine, remplissage avec les graines restantes de l'adversaire
                score2 += totalSeeds2;
                totalSeeds2 = 0;
                return;
            }
        }
        if (!bPlayer2 && (totalSeeds2 == 0)) {
            if ((holes[5] < 1) && (holes[4] < 2) && (holes[3] < 3)
                    && (holes[2] < 4) && (holes[1] < 5) && (holes[0] < 6)) {
                //famine, remplissage avec les graines restantes de l'adversaire
                score1 += totalSeeds1;
                totalSeeds1 = 0;
            }
        }
    }

    //en cas de fin par minimum de graines ou condition du score, répartit les graines restantes
    private void checkRemaining() {
        int totalSeeds = totalSeeds1 + totalSeeds2;

        // When either prefs condition holds, the remaining seeds are split evenly or kept by each
        // side. Both totals are then zeroed, so checkFinished reports the end.
        if (!prefs.stopOnMin(totalSeeds) && !prefs.stopOnMoreHalf(score1, score2))
			return;
		if (prefs.equalityOnStop()) {
			score1 += totalSeeds / 2;
			score2 += totalSeeds / 2;
		}
		else {
			score1 += totalSeeds1;
			score2 += totalSeeds2;
		}
        totalSeeds1 = 0;
        totalSeeds2 = 0;
    }

    //détermine le nombre de cases à ramasser en fonction de la position de fin
    int holesToPick(int l, boolean bPlayer2) {
        int count = 0;
        int totalSeeds = 0;

        if (!bPlayer2) {
            if (l >= 6)
                return 0;

            // The walk goes back from the last sown hole while prefs allow picking, and never goes
            // past hole 0.
            while (l >= 0 && prefs.canPick(holes[l])) {
				// The limit is checked before a further hole is counted. Depending on prefs, the
				// whole capture is then cancelled or kept at count.
				if (prefs.equalsOrExceedsMaxPicked(count)) {
					if (prefs.noPickOnExcess())
						return 0;
					else
						break;
				}
				++count;
				totalSeeds += holes[l--];
            }
            //si on rafle tout, pas de ramassage
            if (totalSeeds == totalSeeds1)
                return 0;
        }
        else {
            // l > 5 keeps the walk on holes 6 to 11.
            while (l > 5 && prefs.canPick(holes[l])) {
				if (prefs.equalsOrExceedsMaxPicked(count)) {
					if (prefs.noPickOnExcess())
						return 0;
					else
						break;
				}
				++count;
				totalSeeds += holes[l--];
            }
            //si on rafle tout, pas de ramassage
            if (totalSeeds == totalSeeds2)
                return 0;
        }

        return count;
    }
}
