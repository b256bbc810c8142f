/*
 * Keeps the player's nine record counters in static fields. It saves them in the "Picas"
 * SharedPreferences and reconciles them with Play Games leaderboards, achievements and an HTTP
 * records server. Once signed in, Connected looks up the player, reloads that player's saved
 * counters and starts getSQL. Server data replaces the totals and marks the work done. Without it,
 * a nine-step chain indexed by initcpu reads each leaderboard, merges what is pending locally and
 * submits the result, advancing through load, processResult, actualizacpu and the next load.
 * Failed loads retry up to maxreint times, then tim() schedules a delayed resume of the current
 * step. Totals, p-prefixed leaderboard-pending values and sp-prefixed server-pending values are
 * shared by all these paths.
 */
package com.selbeno.picas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Counters, initcpu, leido, collection and timer3 are static, so they outlive any one instance of
 * this Activity within the process, while conectado, reintentos, delay and the progress markers
 * belong to each instance.
 */
public class recordutils extends Activity {

	/**
	 * Retry budget per chain step: loads are re-issued while reintentos stays below 3, after which
	 * control passes to the timer in tim().
	 */
	public static int maxreint = 3; // reintentos de acceso onl

	/**
	 * The body is empty here, so in this class the debug strings handed to it have no effect.
	 */
	protected void Depuracion2(String cad, boolean noteste) {
	}

	/**
	 * Assigned in onCreate to the default games options; Connected reads its scope array, so
	 * Connected may only run after onCreate.
	 */
	GoogleSignInOptions signInOptions;

	/**
	 * True whenever a last signed-in account exists; it does not check that the games scopes were
	 * granted.
	 */
	protected boolean isSignedIn() {
		return (GoogleSignIn.getLastSignedInAccount(this) != null);
	}

	/**
	 * Read only in the processResult retry checks: while it is false, reaching maxreint there
	 * schedules the timer instead of reloading.
	 */
	boolean online = false; // apagar online aqui o record del miembro return
							// cplayer online
	boolean conectado = false;
	/**
	 * Set once getSQL has applied server totals. It makes actualizacpu skip its end-of-pass
	 * handling and makes guardrecords update via actSQL instead of inserting via guardSQL;
	 * Connected clears it on every connection.
	 */
	boolean sqldat = false;

	/**
	 * Static so onPause, tim() and the task share one pending timer; non-null means a resume is
	 * already scheduled and tim() adds nothing.
	 */
	static Timer timer3;
	MyTimerTask3 myTimerTask3;
	/**
	 * Milliseconds before the timer fires; tim() sets it to 10000 or 61000 before every
	 * scheduling.
	 */
	int delay = 10000;
	/**
	 * Retry counter shared by every load and processResult method. Connected, actualizacpu and the
	 * timer task reset it, so each step begins with a fresh budget.
	 */
	int reintentos;
	/**
	 * Only ever set to 0 or onumrec here; tim() adds it to initcpu to detect whether any progress
	 * was made.
	 */
	int initonl = 0;
	/**
	 * Progress sum seen when the last timer was scheduled; starting at -1 guarantees the first
	 * timer uses the short delay because the sum is never negative.
	 */
	int antinit = -1;

	/**
	 * Unprefixed values are totals; p values are not yet on the leaderboards; sp values are not
	 * yet on the server. pmjpar, pprpar, spmjpar and spprpar hold a score, with defrecp meaning
	 * none pending.
	 */
	static long part, gan, perd, nman, exc, def, aci, ppart, pgan, pperd, pnman,
			pexc, pdef, paci, pmjpar, pprpar, sppart, spgan, spperd, spnman,
			spexc, spdef, spaci, mjpar, prpar, spmjpar, spprpar;

	/**
	 * Played matches and hands as read from the leaderboards in steps 0 and 3. At minrec,
	 * actualizacpu subtracts them from the merged totals to find what is still pending.
	 */
	static long apart, anman;

	/**
	 * Play Games id of the player, empty until getCurrentPlayer succeeds. It prefixes the
	 * per-player preference keys, is compared with each centered score holder and is sent to the
	 * server as username.
	 */
	static String cplayer = "";

	/**
	 * Display name of the player, sent to the server as playername.
	 */
	static String cplayern = "";

	/**
	 * Default for count totals and pending counts when a preference key is absent.
	 */
	static int defrec = 0;
	/**
	 * Default for best and worst scores. It also marks best and worst pending values as empty,
	 * which is why they are tested with != defrecp instead of > 0.
	 */
	static int defrecp = 5000;

	/**
	 * Runs once a signed-in account exists, from onCreate, onResume or a silent sign-in. It marks
	 * this instance connected and requests the player asynchronously. It then either prepares a
	 * fresh chain when initcpu is 0 or resumes the current step through recactl.
	 */
	public void Connected() {
		// Captured by the player listener below, which writes the player id into the same
		// preferences.
		SharedPreferences settings = getSharedPreferences("Picas",
				Context.MODE_PRIVATE);
		// Before any step has run, reload the counters kept under the player-independent keys,
		// which carry results earned while no player was known.
		if (initcpu == 0)
			cargarecords(settings, "", true);
		// pidiendo datos de jugador
		conectado = true;
		// Forget earlier server data so the getSQL answer for this connection can be applied.
		sqldat = false;

		GamesClient gamesclient = Games.getGamesClient(this,
				GoogleSignIn.getLastSignedInAccount(this));
		// Play Games popups, such as achievement unlocks, are drawn over this Activity's content
		// view, anchored at the top centre.
		View v = findViewById(android.R.id.content);
		gamesclient.setViewForPopups(v);
		gamesclient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		// Cleared so no value keyed by an earlier player is used while getCurrentPlayer is still
		// pending.
		cplayer = "";
		cplayern = "";

		GoogleSignInAccount signInAccount = GoogleSignIn
				.getLastSignedInAccount(this);

		// The player is requested only when the account holds every games scope. Otherwise cplayer
		// stays empty, no centered score can match it and each step falls through to the
		// current-player load.
		if (GoogleSignIn.hasPermissions(signInAccount,
				signInOptions.getScopeArray())) {
			Games.getPlayersClient(this, signInAccount);
			PlayersClient playersClient1 = Games.getPlayersClient(this,
					signInAccount);
			playersClient1.getCurrentPlayer().addOnSuccessListener(
					new OnSuccessListener<Player>() {
						@Override
						public void onSuccess(Player player) {
							// Both values are written to static fields, so every later load, save
							// and upload uses this player.
							cplayer = player.getPlayerId();
							cplayern = player.getDisplayName();
							// Counters are reloaded for the player only at a fresh start or after
							// a finished chain; a chain in progress keeps its in-memory values.
							if (initcpu == 0 || initcpu == numrec) {
								// The stored "cplayer" is still the previous player when this
								// runs. That lets cargarecords detect a change of player, reload
								// pending values for it and call actualizacpu.
								cargarecords(settings, cplayer, true);
								SharedPreferences.Editor editor = settings
										.edit();
								// commit writes synchronously, so the new player id is on disk
								// before getSQL starts.
								editor.putString("cplayer", cplayer);
								editor.commit();
								// sql
								new getSQL(recordutils.this)
										.execute(new String[] { cplayer });
							}
						} // onSuccess
					});
		} // if signInAccount
		// Fresh start: clear the read marker and compute the two gates used when submitting in
		// steps 0 to 6. A chain already in progress instead continues with the centered load for
		// its current step.
		if (initcpu == 0) {
			initcpu = 0;
			initonl = 0;
			// -1 means no own leaderboard value has been read yet in this pass.
			leido = -1;

			// Nonzero when any match result is pending, and it gates submissions in steps 0 to 2.
			// A negative ppart is left out. Example: ppart 0, pgan 2, pperd 1 gives 3.
			if (ppart > 0)
				pparcpu = ppart + pgan + pperd;
			else
				pparcpu = pgan + pperd;
			// Same gate for steps 3 to 6, built from the hand-related pending values. Example:
			// pnman 4, paci 2, pdef 1, pexc 1 gives 8.
			if (pnman > 0)
				pmancpu = pnman + paci + pdef + pexc;
			else
				pmancpu = paci + pdef + pexc;

			reintentos = 0;
		} else
			recactl();
	}

	/**
	 * -1 until an own score is read. It then holds the step index where the first own value was
	 * found. At the end of a pass, a value above 0 restarts the chain and 0 flushes and saves.
	 * While not -1, each step rebuilds its total from pending plus the board value.
	 */
	static int leido = -1; // no leido

	/**
	 * Only resets the retry count; getSQL calls it after server totals arrive.
	 */
	public void actualizaonl() {

		reintentos = 0;
	}

	/**
	 * Step reached right after the overtricks step, where actualizacpu derives pending match and
	 * hand counts.
	 */
	static int minrec = 7;
	/**
	 * Number of chain steps; initcpu equal to it means all nine leaderboards were handled or the
	 * server supplied the totals.
	 */
	static int numrec = 9;
	/**
	 * Value given to initonl when server totals are loaded.
	 */
	static int onumrec = 9;

	/**
	 * Called after every step advance, after server data and from cargarecords. It always resets
	 * the retry budget. Further work happens only when initcpu is at numrec (end of pass) or at
	 * minrec (reconciliation).
	 */
	public void actualizacpu() {
		reintentos = 0;

		// End of a pass built from leaderboards, not from server data.
		if (initcpu == numrec && !sqldat) {
			Depuracion2("init10:" + leido, false);

			// The first own score came from a later step, so earlier steps kept local totals. The
			// chain restarts at step 0 with leido 0, so every step now rebuilds and submits merged
			// totals.
			if (leido > 0) {
				initcpu = 0;
				initonl = 0;
				reintentos = 0;

				leido = 0;
				// The restarted pass may throw SecurityException from the Games client, which is
				// answered by signing out.
				try {
					lPJ_CPU();
				} catch (SecurityException se) {
					// usuario revoca registro
					desconectabotones();
				}
			} else if (leido == 0) {
				// The pass had an own score from step 0. Push whatever is still pending, then
				// save; guardrecords(true) also uploads, because initcpu equals numrec.
				actpend();

				guardrecords(true);

			} else if (leido == -1) {
				// No own score was found in any step: reload this player's saved counters, with
				// iscpu false so cargarecords does not call back into this method.
				cargarecords(getSharedPreferences("Picas", Context.MODE_PRIVATE), cplayer, false);
			}
		} else if (initcpu == minrec) {
			if (leido == 0) {
				// actualizar records
				ppart = gan + perd - apart;

				part = gan + perd;

				// Same derivation for hands. Example: exc 5, def 7, aci 20, anman 30 gives pnman 2
				// and nman 32.
				pnman = (exc + def + aci) - anman;

				nman = (exc + def + aci);

				// Needs at least 100 matches and more wins than half. Halving is integer: part 101
				// gives 50, so 51 wins unlock it.
				if (part >= 100 && gan > part / 2)
					if (isSignedIn()) {
						Games.getAchievementsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.unlockImmediate(
										getString(R.string.achievement_win_more_matches_than_opponents));
					}

				// Same rule for hands, using made bids against half the hand total.
				if (nman >= 100 && aci > nman / 2)
					if (isSignedIn()) {
						Games.getAchievementsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.unlockImmediate(
										getString(R.string.achievement_making_50_bids));
					}

				// Sends the just-derived ppart and pnman with any other pending values, then saves
				// locally without uploading.
				actpend();
				guardrecords(false);
			}

		}
	}

	/**
	 * Merges server-pending amounts into totals just loaded by getSQL. Positive counts are added,
	 * and best and worst take the sp score only when one is set and it is lower. Example: mjpar
	 * 40, spmjpar 12 gives mjpar 12. Any change starts actSQL; the sp values are cleared only when
	 * that upload answers "1".
	 */
	protected void actpendSQL() {
		boolean act = false;
		if (sppart > 0) {
			part = part + sppart;
			act = true;
		}
		if (spgan > 0) {
			gan = gan + spgan;
			act = true;
		}
		if (spperd > 0) {
			perd = perd + spperd;
			act = true;
		}
		if (spnman > 0) {
			nman = nman + spnman;
			act = true;
		}
		if (spexc > 0) {
			exc = exc + spexc;
			act = true;
		}
		if (spdef > 0) {
			def = def + spdef;
			act = true;
		}
		if (spaci > 0) {
			aci = aci + spaci;
			act = true;
		}
		if (spmjpar != defrecp && spmjpar < mjpar) {
			mjpar = spmjpar;
			act = true;
		}
		if (spprpar != defrecp && spprpar < prpar) {
			prpar = spprpar;
			act = true;
		}
		if (act)
			new actSQL().execute(new String[] { cplayer });
	}

	/**
	 * Flushes leaderboard pending values while signed in. Each positive pending count submits the
	 * full total, not the delta, and is zeroed at once without waiting for the result. Nothing is
	 * saved here, and when signed out every pending value is kept.
	 */
	protected void actpend() {
		if (isSignedIn()) {
			if (ppart > 0) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_played_matches),
								part);
				ppart = 0;
			}
			if (pgan > 0) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_won_matches),
								gan);
				pgan = 0;
			}
			if (pperd > 0) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_lost_matches),
								perd);
				pperd = 0;
			}
			if (pnman > 0) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_played_hands),
								nman);
				pnman = 0;
			}
			if (paci > 0) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_success_tricks),
								aci);
				paci = 0;
			}
			if (pdef > 0) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_undertrick),
								def);
				pdef = 0;
			}
			if (pexc > 0) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_overtricks), exc);
				pexc = 0;
			}

			// Best and worst use defrecp as empty, so a pending score of 0 or below is still
			// submitted; the pending score itself is sent rather than the total.
			if (pmjpar != defrecp) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_best_score),
								pmjpar);
				pmjpar = defrecp;
			}
			if (pprpar != defrecp) {
				Games.getLeaderboardsClient(
						this,
						GoogleSignIn
								.getLastSignedInAccount(this))
						.submitScore(
								getString(R.string.leaderboard_worst_score),
								pprpar);
				pprpar = defrecp;
			}

		}
	}

	/**
	 * Reached when a Games call throws SecurityException; it signs out if an account is still
	 * signed in.
	 */
	protected void desconectabotones() {
		if (isSignedIn()) {
			signOut();
		}
	}

	// setpendent
	static long pparcpu = 0, pmancpu = 0;

	// leer PJ
	private void lPJ_CPU() {
		// Step 0 load: one all-time score centred on the player from the played-matches board,
		// forcing a fresh read, from the current collection. Success hands the list to
		// processResultPJ_CPU as a centered result.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_played_matches),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultPJ_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						// A failure whose message starts with 26703, logged as no_friends,
						// switches this and every later load to the public collection. It retries
						// at once without touching the retry budget.
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lPJ_CPU();
							}
						} else {
							// Other failures count against the budget.
							reintentos++;
							// If the message starts with 26504 and the budget is just used up, the
							// step is completed as if the board were empty, but only while part is
							// still defrec. Otherwise this branch schedules no further load.
							// Remaining failures retry under budget, then go to the timer, as they
							// do when signed out.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && part == defrec) {
									processResultPJ_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lPJ_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi PJ
	private void iPJ_CPU() {
		// Current-player load for step 0: the player's own all-time played-matches score from the
		// public collection. It is used when the centered list starts with someone else, and by
		// the timer.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_played_matches),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								// Missing data counts as a failed attempt, just like a task
								// failure.
								if (leaderboardScoreAnnotatedData != null) {
									processResultPJ_CPU(null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iPJ_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						// Failures retry while under budget, then leave the step to the timer;
						// recact does nothing while signed out.
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iPJ_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lPG_CPU() {
		// Step 1 load for the won-matches board, with the same collection switch and retry rules
		// as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_won_matches),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultPG_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lPG_CPU();
							}
						} else {
							reintentos++;
							// Budget used up on a failure starting with 26504: won is taken as
							// empty only while gan is still defrec.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && gan == defrec) {
									processResultPG_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lPG_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi PG
	private void iPG_CPU() {
		// Current-player fallback and timer load for step 1.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_won_matches),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultPG_CPU(
											null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iPG_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iPG_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lPP_CPU() {
		// Step 2 load for the lost-matches board, same rules as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_lost_matches),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultPP_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lPP_CPU();
							}
						} else {
							reintentos++;
							// The empty-board completion applies only while perd is still defrec.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && perd == defrec) {
									processResultPP_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lPP_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi PP
	private void iPP_CPU() {
		// Current-player fallback and timer load for step 2.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_lost_matches),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultPP_CPU(
											null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iPP_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iPP_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lMejP_CPU() {
		// Step 7 load for the best-score board, same rules as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_best_score),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultMejP_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lMejP_CPU();
							}
						} else {
							reintentos++;
							// Here the empty-board completion depends on mjpar still being
							// defrecp, not defrec.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && mjpar == defrecp) {
									processResultMejP_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lMejP_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi MejP
	private void iMejP_CPU() {
		// Current-player fallback and timer load for step 7.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_best_score),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultMejP_CPU(
											null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iMejP_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iMejP_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lPeorP_CPU() {
		// Step 8 load for the worst-score board, same rules as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_worst_score),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultPeorP_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lPeorP_CPU();
							}
						} else {
							reintentos++;
							// The empty-board completion applies only while prpar is still
							// defrecp.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && prpar == defrecp) {
									processResultPeorP_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lPeorP_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi PeorP
	private void iPeorP_CPU() {
		// Current-player fallback and timer load for step 8.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_worst_score),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultPeorP_CPU(
											null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iPeorP_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iPeorP_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lMJ_CPU() {
		// Step 3 load for the played-hands board, same rules as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_played_hands),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultMJ_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lMJ_CPU();
							}
						} else {
							reintentos++;
							// The empty-board completion applies only while nman is still defrec.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && nman == defrec) {
									processResultMJ_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lMJ_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi MJ
	private void iMJ_CPU() {
		// Current-player fallback and timer load for step 3.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_played_hands),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultMJ_CPU(null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iMJ_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iMJ_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lAci_CPU() {
		// Step 4 load for the made-bids board, same rules as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_success_tricks),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultAci_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lAci_CPU();
							}
						} else {
							reintentos++;
							// The empty-board completion applies only while aci is still defrec.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && aci == defrec) {
									processResultAci_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lAci_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi Aci
	private void iAci_CPU() {
		// Current-player fallback and timer load for step 4.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_success_tricks),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultAci_CPU(null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iAci_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iAci_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lDef_CPU() {
		// Step 5 load for the undertricks board, same rules as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_undertrick),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultDef_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lDef_CPU();
							}
						} else {
							reintentos++;
							// The empty-board completion applies only while def is still defrec.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && def == defrec) {
									processResultDef_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lDef_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi def
	private void iDef_CPU() {
		// Current-player fallback and timer load for step 5.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_undertrick),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultDef_CPU(null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iDef_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iDef_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	private void lExc_CPU() {
		// Step 6 load for the overtricks board, same rules as step 0.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadPlayerCenteredScores(
						getString(R.string.leaderboard_overtricks),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						collection, 1, true)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresDataAnnotatedData) {
								processResultExc_CPU(scoresDataAnnotatedData,
										null, true, false);
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						if (exception.getMessage().startsWith(Integer.toString(26703))) {
							Depuracion2("no_friends:" + initcpu, false);
							collection = LeaderboardVariant.COLLECTION_PUBLIC;
							if (isSignedIn()) {
								lExc_CPU();
							}
						} else {
							reintentos++;
							// The empty-board completion applies only while exc is still defrec.
							if (exception.getMessage().startsWith(Integer.toString(26504))
									&& reintentos == maxreint) {
								if (isSignedIn() && exc == defrec) {
									processResultExc_CPU(null, null, false, false);
								}
							} else if (isSignedIn())
								if (reintentos < maxreint) {
									lExc_CPU();
								} else
									tim();
							else
								tim();
						}
					}
				});
	}

	// leer mi excesos
	private void iExc_CPU() {
		// Current-player fallback and timer load for step 6.
		Games.getLeaderboardsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.loadCurrentPlayerLeaderboardScore(
						getString(R.string.leaderboard_overtricks),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.addOnSuccessListener(
						this,
						new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
							@Override
							public void onSuccess(
									AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData != null) {
									processResultExc_CPU(null,
											leaderboardScoreAnnotatedData,
											false, true);
								} else {
									reintentos++;
									if (isSignedIn())
										if (reintentos < maxreint) {
											iExc_CPU();
										} else
											tim();
									else
										tim();
								}
							}
						})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						reintentos++;
						if (isSignedIn())
							if (reintentos < maxreint) {
								iExc_CPU();
							} else
								tim();
						else
							tim();
					}
				});
	}

	// procesa PJ (paso 0)
	private void processResultPJ_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Handles step 0 from three sources: centered=true with a list from lPJ_CPU, current=true
		// with a score from iPJ_CPU, or both false to treat the board as empty.
		try {
			// A callback that arrives while the chain is on another step changes nothing; only its
			// buffer is released.
			if (initcpu == 0) {
				// No centered data: the ++ runs on every call. It then reloads or hands over to
				// the timer once maxreint is reached while online is false, or when signed out.
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iPJ_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lPJ_CPU();
				} else {
					// An empty list leaves apart at 0 and leido unchanged, so part becomes just
					// the pending count.
					apart = 0;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							// The list starts with another player: fetch the player's own score
							// instead and stop without advancing the step.
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								if (isSignedIn())
									iPJ_CPU();
								scoresData.get().release();
								return;
							}
							apart = score.getRawScore();
							// Records the first step in this pass that produced an own score.
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null)
							apart = scoreData.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}

					// Board value plus pending. Example: board 40, ppart 3 gives part 43.
					part = apart + ppart;
					// Submits only if some match result is pending and either an own score was
					// read or the board added nothing (part equals ppart).
					if (pparcpu > 0 && (leido != -1 || part == ppart) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_played_matches),
										part);
						// apart follows the submitted total, so the minrec reconciliation later
						// measures against 43 rather than 40.
						if (part > apart)
							apart = part;
						// Pending is cleared only after a submit and saved at once, so a restart
						// does not add it twice.
						if (ppart > 0) {
							ppart = 0;
							guardrecords(false);
						}
					}

					// The step advances before actualizacpu, which inspects the new index, and
					// then step 1 is loaded.
					initcpu++;
					actualizacpu();
					if (isSignedIn())
						lPG_CPU();
				}
			}
			// Centered results hold a score buffer that is released once the step is handled.
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa PG (paso 1)
	private void processResultPG_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 1, won matches. It follows step 0's control flow, but the merged total is written
		// straight into gan.
		try {
			if (initcpu == 1) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iPG_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lPG_CPU();
				} else {
					// Kept so gan can be restored when the centered list belongs to someone else.
					long prevgan = gan;
					// Once an own score was read in this pass, gan is rebuilt from pending plus
					// the board value. Example: pgan 2, board 25 gives gan 27; an empty list
					// leaves gan equal to pgan.
					if (leido != -1)
						gan = pgan;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								gan = prevgan;
								if (isSignedIn())
									iPG_CPU();
								scoresData.get().release();
								return;
							}
							gan = pgan + score.getRawScore();
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null)
							gan = pgan + scoreData.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}

					// The submit rule matches step 0, with gan equal to pgan as the case where the
					// board added nothing.
					if (pparcpu > 0 && (leido != -1 || gan == pgan) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_won_matches),
										gan);
						if (pgan > 0) {
							pgan = 0;
							guardrecords(false);
						}
					}

					initcpu++;
					actualizacpu();
					// Achievement progress is set to the won total cast to int, and only once an
					// own score was read.
					if (gan > 0 && isSignedIn() && leido != -1)
						Games.getAchievementsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.setStepsImmediate(
										getString(R.string.achievement_win_100_matches),
										(int) gan);
					// Continues with step 2, lost matches.
					if (isSignedIn())
						lPP_CPU();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa PP (paso 2)
	private void processResultPP_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 2, lost matches, handled like step 1 with perd and pperd.
		try {
			if (initcpu == 2) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iPP_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lPP_CPU();
				} else {
					// Restored if the centered list belongs to another player.
					long prevperd = perd;
					if (leido != -1)
						perd = pperd;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								perd = prevperd;
								if (isSignedIn())
									iPP_CPU();
								scoresData.get().release();
								return;
							}
							perd = pperd + score.getRawScore();
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null)
							perd = pperd + scoreData.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}

					// Still gated by pparcpu, like the other match steps.
					if (pparcpu > 0 && (leido != -1 || perd == pperd) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_lost_matches),
										perd);
						if (pperd > 0) {
							pperd = 0;
							guardrecords(false);
						}
					}

					initcpu++;
					actualizacpu();
					// Continues with step 3, played hands.
					if (isSignedIn())
						lMJ_CPU();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa MJ (paso 3)
	private void processResultMJ_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 3, played hands, handled like step 0 but with anman, pnman and the pmancpu gate.
		try {
			if (initcpu == 3) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iMJ_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lMJ_CPU();
				} else {
					// An empty list leaves anman at 0, so nman equals the pending hands.
					anman = 0;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								if (isSignedIn())
									iMJ_CPU();
								scoresData.get().release();
								return;
							}
							anman = score.getRawScore();
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null)
							anman = scoreData.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}

					// Example: board 30, pnman 2 gives nman 32, and after the submit anman becomes
					// 32.
					nman = anman + pnman;
					if (pmancpu > 0 && (leido != -1 || nman == pnman) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_played_hands),
										nman);
						if (nman > anman)
							anman = nman;
						if (pnman > 0) {
							pnman = 0;
							guardrecords(false);
						}
					}

					initcpu++;
					actualizacpu();
					// Continues with step 4, made bids.
					if (isSignedIn())
						lAci_CPU();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa aciertos (paso 4)
	private void processResultAci_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 4, made bids, handled like step 1 with aci and paci.
		try {
			if (initcpu == 4) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iAci_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lAci_CPU();
				} else {
					// Restored if the centered list belongs to another player.
					long prevaci = aci;
					if (leido != -1)
						aci = paci;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								aci = prevaci;
								if (isSignedIn())
									iAci_CPU();
								scoresData.get().release();
								return;
							}
							aci = paci + score.getRawScore();
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null)
							aci = paci + scoreData.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}

					// Gated by pmancpu, like the other hand steps.
					if (pmancpu > 0 && (leido != -1 || aci == paci) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_success_tricks),
										aci);
						if (paci > 0) {
							paci = 0;
							guardrecords(false);
						}
					}

					// Any positive total unlocks the single-bid achievement and sets the stepped
					// one to aci cast to int.
					if (aci > 0 && isSignedIn() && leido != -1) {
						Games.getAchievementsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.unlockImmediate(
										getString(R.string.achievement_making_the_bid));
						Games.getAchievementsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.setStepsImmediate(
										getString(R.string.achievement_making_the_bid_1000_times),
										(int) aci);
					}

					initcpu++;
					actualizacpu();
					// Continues with step 5, undertricks.
					if (isSignedIn())
						lDef_CPU();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa defectos (paso 5)
	private void processResultDef_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 5, undertricks, handled like step 1 with def and pdef.
		try {
			if (initcpu == 5) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iDef_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lDef_CPU();
				} else {
					// Restored if the centered list belongs to another player.
					long prevdef = def;
					if (leido != -1)
						def = pdef;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								def = prevdef;
								if (isSignedIn())
									iDef_CPU();
								scoresData.get().release();
								return;
							}
							def = pdef + score.getRawScore();
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null)
							def = pdef + scoreData.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}

					// Gated by pmancpu.
					if (pmancpu > 0 && (leido != -1 || def == pdef) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_undertrick),
										def);
						if (pdef > 0) {
							pdef = 0;
							guardrecords(false);
						}
					}

					initcpu++;
					actualizacpu();
					// Continues with step 6, overtricks.
					if (isSignedIn())
						lExc_CPU();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa excesos (paso 6)
	private void processResultExc_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 6, overtricks, handled like step 1 with exc and pexc.
		try {
			if (initcpu == 6) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iExc_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lExc_CPU();
				} else {
					// Restored if the centered list belongs to another player.
					long prevexc = exc;
					if (leido != -1)
						exc = pexc;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								exc = prevexc;
								if (isSignedIn())
									iExc_CPU();
								scoresData.get().release();
								return;
							}
							exc = pexc + score.getRawScore();
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null)
							exc = pexc + scoreData.get().getRawScore();
						if (leido == -1)
							leido = initcpu;
					}

					// Gated by pmancpu.
					if (pmancpu > 0 && (leido != -1 || exc == pexc) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_overtricks),
										exc);
						if (pexc > 0) {
							pexc = 0;
							guardrecords(false);
						}
					}

					// initcpu becomes 7, equal to minrec, so the actualizacpu call below derives
					// ppart and pnman before the best-score step.
					initcpu++;
					actualizacpu();
					if (isSignedIn())
						lMejP_CPU();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa mejor partida (paso 7)
	private void processResultMejP_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 7, best score. Lower scores are kept: the board value replaces the total only when
		// it is below the pending score.
		try {
			if (initcpu == 7) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iMejP_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lMejP_CPU();
				} else {
					// Restored if the centered list belongs to another player.
					long prevmjpar = mjpar;
					if (leido != -1)
						mjpar = pmjpar;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								mjpar = prevmjpar;
								if (isSignedIn())
									iMejP_CPU();
								scoresData.get().release();
								return;
							}
							// With leido already set: board -20, pmjpar 5000 (none pending) gives
							// mjpar -20; board 60, pmjpar 35 leaves mjpar 35.
							long raw = score.getRawScore();
							if (raw < pmjpar)
								mjpar = raw;
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null) {
							long raw = scoreData.get().getRawScore();
							if (raw < pmjpar)
								mjpar = raw;
						}
						if (leido == -1)
							leido = initcpu;
					}

					// Unlike the counters, there is no pparcpu gate. A pending best score is
					// submitted as is, then reset to defrecp and saved.
					if (pmjpar != defrecp && (leido != -1 || mjpar == pmjpar) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_best_score),
										pmjpar);
						pmjpar = defrecp;
						guardrecords(false);
					}

					if (isSignedIn() && leido != -1) {
						// Thresholds are checked on the merged mjpar, so -150 satisfies all three
						// checks and unlocks every achievement in this block.
						if (mjpar <= 150)
							Games.getAchievementsClient(this,
									GoogleSignIn.getLastSignedInAccount(this))
									.unlockImmediate(
											getString(R.string.achievement_win_match_100_or_more));
						if (mjpar <= 0)
							Games.getAchievementsClient(this,
									GoogleSignIn.getLastSignedInAccount(this))
									.unlockImmediate(
											getString(R.string.achievement_win_match_250_or_more));
						if (mjpar <= -150)
							Games.getAchievementsClient(this,
									GoogleSignIn.getLastSignedInAccount(this))
									.unlockImmediate(
											getString(R.string.achievement_win_match_400_or_more));
					}

					initcpu++;
					actualizacpu();
					if (isSignedIn())
						lPeorP_CPU();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	// procesa peor partida (paso 8, ultimo)
	private void processResultPeorP_CPU(
			AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresData,
			AnnotatedData<LeaderboardScore> scoreData, boolean centered,
			boolean current) {
		// Step 8, the last, for the worst score. It uses the same keep-the-lower rule as step 7,
		// with no achievements.
		try {
			if (initcpu == 8) {
				if (scoresData == null && centered) {
					if (current) {
						if ((++reintentos >= maxreint && !online) || !isSignedIn())
							tim();
						else
							iPeorP_CPU();
					} else if ((++reintentos >= maxreint && !online) || !isSignedIn())
						tim();
					else
						lPeorP_CPU();
				} else {
					// Restored if the centered list belongs to another player.
					long prevprpar = prpar;
					if (leido != -1)
						prpar = pprpar;
					if (centered) {
						if (scoresData.get().getScores().getCount() > 0) {
							LeaderboardScore score = scoresData.get().getScores().get(0);
							if (!score.getScoreHolder().getPlayerId().equals(cplayer)) {
								prpar = prevprpar;
								if (isSignedIn())
									iPeorP_CPU();
								scoresData.get().release();
								return;
							}
							// The board value replaces prpar only when below the pending worst
							// score.
							long raw = score.getRawScore();
							if (raw < pprpar)
								prpar = raw;
							if (leido == -1)
								leido = initcpu;
						}
					} else if (current) {
						if (scoreData.get() != null) {
							long raw = scoreData.get().getRawScore();
							if (raw < pprpar)
								prpar = raw;
						}
						if (leido == -1)
							leido = initcpu;
					}

					// A pending worst score is submitted as is, then reset to defrecp and saved.
					if (pprpar != defrecp && (leido != -1 || prpar == pprpar) && isSignedIn()) {
						Games.getLeaderboardsClient(this,
								GoogleSignIn.getLastSignedInAccount(this))
								.submitScore(
										getString(R.string.leaderboard_worst_score),
										pprpar);
						pprpar = defrecp;
						guardrecords(false);
					}

					// initcpu reaches numrec here, so actualizacpu ends the pass: it either
					// restarts, flushes and uploads, or reloads saved values.
					initcpu++;
					actualizacpu();
				}
			}
			if (centered)
				scoresData.get().release();
		} catch (SecurityException se) {
			// usuario revoca registro
			desconectabotones();
		}
	}

	/**
	 * Index of the chain step in progress, 0 to 8, with numrec meaning finished. Every
	 * processResult method checks it, so stale callbacks are dropped.
	 */
	static int initcpu = 0;
	/**
	 * Starts as the friends collection and switches for good to public after the first failure
	 * whose message starts with 26703.
	 */
	static int collection = LeaderboardVariant.COLLECTION_FRIENDS;

	/**
	 * Saves under the shared keys and, once the player is known, under the player's own keys. With
	 * sql set, a finished chain and a signed-in account, it also uploads: insert when no server
	 * data was loaded, update otherwise.
	 */
	public void guardrecords(boolean sql) {
		cguardrecords("");

		if (!cplayer.equals("")) {
			cguardrecords(cplayer);

			if (sql && initcpu == numrec && isSignedIn()) {
				if (!sqldat)
					new guardSQL().execute(new String[] { cplayer });
				else
					new actSQL().execute(new String[] { cplayer });
			}
		}
	}

	/**
	 * Writes all 27 counters under keys prefixed by scplayer, with an empty prefix for the shared
	 * copy. commit writes synchronously, blocking the caller until the data is stored.
	 */
	public void cguardrecords(String scplayer) {
		SharedPreferences settings1 = getSharedPreferences("Picas",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = settings1.edit();
		editor1.putLong(scplayer + "Records_Partidas",  part);
		editor1.putLong(scplayer + "Records_Ganadas",  gan);
		editor1.putLong(scplayer + "Records_Perdidas",  perd);
		editor1.putLong(scplayer + "Records_Mejor",  mjpar);
		editor1.putLong(scplayer + "Records_Peor",  prpar);
		editor1.putLong(scplayer + "Records_Manos",  nman);
		editor1.putLong(scplayer + "Records_Exceso",  exc);
		editor1.putLong(scplayer + "Records_Defecto",  def);
		editor1.putLong(scplayer + "Records_Acierto",  aci);
		// records_pend
		editor1.putLong(scplayer + "RecordsP_Partidas",  ppart);
		editor1.putLong(scplayer + "RecordsP_Ganadas",  pgan);
		editor1.putLong(scplayer + "RecordsP_Perdidas",  pperd);
		editor1.putLong(scplayer + "RecordsP_Mejor",  pmjpar);
		editor1.putLong(scplayer + "RecordsP_Peor",  pprpar);
		editor1.putLong(scplayer + "RecordsP_Manos",  pnman);
		editor1.putLong(scplayer + "RecordsP_Exceso",  pexc);
		editor1.putLong(scplayer + "RecordsP_Defecto",  pdef);
		editor1.putLong(scplayer + "RecordsP_Acierto",  paci);
		// recordssel
		editor1.putLong(scplayer + "RecordsS_Partidas",  sppart);
		editor1.putLong(scplayer + "RecordsS_Ganadas",  spgan);
		editor1.putLong(scplayer + "RecordsS_Perdidas",  spperd);
		editor1.putLong(scplayer + "RecordsS_Mejor",  spmjpar);
		editor1.putLong(scplayer + "RecordsS_Peor",  spprpar);
		editor1.putLong(scplayer + "RecordsS_Manos",  spnman);
		editor1.putLong(scplayer + "RecordsS_Exceso",  spexc);
		editor1.putLong(scplayer + "RecordsS_Defecto",  spdef);
		editor1.putLong(scplayer + "RecordsS_Acierto",  spaci);
		editor1.commit();
	}

	/**
	 * Loads the nine totals for the given key prefix, defaulting to defrec for counts and defrecp
	 * for best and worst when a key is absent.
	 */
	public void cargarecords(SharedPreferences settings,
			String cplayerrec, boolean iscpu) {
		// records
		part = settings.getLong(cplayerrec + "Records_Partidas", defrec);
		gan = settings.getLong(cplayerrec + "Records_Ganadas", defrec);
		perd = settings.getLong(cplayerrec + "Records_Perdidas", defrec);
		mjpar = settings.getLong(cplayerrec + "Records_Mejor", defrecp);
		prpar = settings.getLong(cplayerrec + "Records_Peor", defrecp);
		nman = settings.getLong(cplayerrec + "Records_Manos", defrec);
		exc = settings.getLong(cplayerrec + "Records_Exceso", defrec);
		def = settings.getLong(cplayerrec + "Records_Defecto", defrec);
		aci = settings.getLong(cplayerrec + "Records_Acierto", defrec);

		// Player id last stored by Connected; empty before the first successful player lookup.
		String acp = settings.getString("cplayer", "");

		// pendientes y sql solo sin jugador o si cambia el jugador guardado
		if (cplayerrec.equals("") || (!cplayerrec.equals(acp) && !acp.equals(""))) {
			// A missing pending key for played, won or lost defaults to the total just read,
			// treating the whole total as pending. Example: no RecordsP_Ganadas but
			// Records_Ganadas 12 gives pgan 12.
			ppart = settings.getLong(cplayerrec + "RecordsP_Partidas", part);
			pgan = settings.getLong(cplayerrec + "RecordsP_Ganadas", gan);
			pperd = settings.getLong(cplayerrec + "RecordsP_Perdidas", perd);
			pmjpar = settings.getLong(cplayerrec + "RecordsP_Mejor", defrecp);
			pprpar = settings.getLong(cplayerrec + "RecordsP_Peor", defrecp);
			pnman = settings.getLong(cplayerrec + "RecordsP_Manos", defrec);
			pexc = settings.getLong(cplayerrec + "RecordsP_Exceso", defrec);
			pdef = settings.getLong(cplayerrec + "RecordsP_Defecto", defrec);
			paci = settings.getLong(cplayerrec + "RecordsP_Acierto", defrec);
			sppart = settings.getLong(cplayerrec + "RecordsS_Partidas", defrec);
			spgan = settings.getLong(cplayerrec + "RecordsS_Ganadas", defrec);
			spperd = settings.getLong(cplayerrec + "RecordsS_Perdidas", defrec);
			spmjpar = settings.getLong(cplayerrec + "RecordsS_Mejor", defrecp);
			spprpar = settings.getLong(cplayerrec + "RecordsS_Peor", defrecp);
			spnman = settings.getLong(cplayerrec + "RecordsS_Manos", defrec);
			spexc = settings.getLong(cplayerrec + "RecordsS_Exceso", defrec);
			spdef = settings.getLong(cplayerrec + "RecordsS_Defecto", defrec);
			spaci = settings.getLong(cplayerrec + "RecordsS_Acierto", defrec);
		}

		// A player other than the stored one, before any chain has finished, triggers actualizacpu
		// when iscpu is set. That call does real work only when initcpu is at minrec or numrec.
		if (!cplayerrec.equals("") && (!cplayerrec.equals(acp)) && initcpu != numrec) {
			if (iscpu)
				actualizacpu();
		}

	}

	/**
	 * Signs out through a client built with the default games options; the completion listener is
	 * empty, so nothing reacts when sign-out finishes.
	 */
	protected void signOut() {

		GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
				signInOptions);

		mGoogleSignInClient.signOut().addOnCompleteListener(this,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
					}
				});
	}

    /**
     * Built in onCreate; signOut and signInSilently create their own clients instead of using it.
     */
    private GoogleSignInClient mGoogleSignInClient;

	/**
	 * signInOptions must be set before Connected reads its scopes; an account remembered from an
	 * earlier run connects immediately.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

		if (isSignedIn())
			Connected();
	}

    /**
     * Tries a silent sign-in only when the last account lacks the games scopes. On success it
     * connects if this instance has not connected yet.
     */
    protected void signInSilently() {
		GoogleSignInOptions signInOptions =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        if (!GoogleSignIn.hasPermissions(
        		GoogleSignIn.getLastSignedInAccount(this),
                signInOptions.getScopeArray())) {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                    signInOptions);
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount signedInAccount = task.getResult();
                                if (isSignedIn()&& !conectado)
                                	Connected();
                            }
                        }
                    });
        }
    }

	/**
	 * Reconnects after a pause, since onPause clears conectado. A signed-out player whose chain
	 * has passed step 0 gets a silent sign-in attempt instead.
	 */
	public void onResume() {
		super.onResume();

		if (isSignedIn()) {
			if (!conectado)
				Connected();
		} else if (initcpu > 0)
			signInSilently();
	}

	/**
	 * Stops any pending resume, saves locally without uploading, and marks the instance
	 * disconnected so onResume reconnects.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (timer3 != null) {
			timer3.cancel();
			timer3 = null;
		}

		guardrecords(false);

		conectado = false;
	}

	/**
	 * Before any step has run, loads the shared-key counters so values are available before the
	 * player id is known.
	 */
	public void onStart() {
		super.onStart();

		SharedPreferences settings = getSharedPreferences("Picas",
				Context.MODE_PRIVATE);

		if (initcpu == 0) {
			cargarecords(settings, "", true);
		}
	}

	/**
	 * Schedules one delayed resume of the current step, leaving any already pending timer alone.
	 * An unchanged progress sum stretches the wait. Example: initcpu 3, initonl 0, antinit 3 gives
	 * 61000; after moving on to step 4 the next call gives 10000.
	 */
	private void tim() {
		if (timer3 == null) {
			if (initonl + initcpu == antinit)
				delay = 61000;
			else
				delay = 10000;

			antinit = initonl + initcpu;

			Depuracion2(
					"itim:" + initcpu + " " + initonl + " " + antinit + " "
							+ delay, false);

			timer3 = new Timer();
			myTimerTask3 = new MyTimerTask3();
			// Scheduled as repeating with period delay, but the task cancels the timer on its
			// first run, so it fires once.
			timer3.schedule(myTimerTask3, delay, delay);
		} else {
			Depuracion2("timer3_nonull", false);
		}
	}

	/**
	 * Runs on the Timer's own thread, not the UI thread. It resets the retry budget and
	 * re-requests the current step through the current-player load.
	 */
	class MyTimerTask3 extends TimerTask {
		@Override
		public void run() {
			// Reads the static field once; if onPause has already cleared it, the run does
			// nothing.
			Timer t = timer3;
			if (t != null) {
				reintentos = 0;
				recact();
				t.cancel();
				timer3 = null;
			}
		}
	};

	/**
	 * Resumes the chain with the centered load for the current step; does nothing when signed out
	 * or when initcpu is at numrec.
	 */
	private void recactl() {
		if (isSignedIn()) {
			if (initcpu == 0) {
				lPJ_CPU();
			} else if (initcpu == 1) {
				lPG_CPU();
			} else if (initcpu == 2) {
				lPP_CPU();
			} else if (initcpu == 3) {
				lMJ_CPU();
			} else if (initcpu == 4) {
				lAci_CPU();
			} else if (initcpu == 5) {
				lDef_CPU();
			} else if (initcpu == 6) {
				lExc_CPU();
			} else if (initcpu == 7) {
				lMejP_CPU();
			} else if (initcpu == 8) {
				lPeorP_CPU();
			}
		}
	}

	/**
	 * Same dispatch as recactl but with the current-player loads; used by the timer task.
	 */
	private void recact() {
		if (isSignedIn()) {
			if (initcpu == 0) {
				iPJ_CPU();
			} else if (initcpu == 1) {
				iPG_CPU();
			} else if (initcpu == 2) {
				iPP_CPU();
			} else if (initcpu == 3) {
				iMJ_CPU();
			} else if (initcpu == 4) {
				iAci_CPU();
			} else if (initcpu == 5) {
				iDef_CPU();
			} else if (initcpu == 6) {
				iExc_CPU();
			} else if (initcpu == 7) {
				iMejP_CPU();
			} else if (initcpu == 8) {
				iPeorP_CPU();
			}
		}
	}

	// Scheme, host and port of the records server: the "servidor" setting, else R.string.servidor.
	String servidor() {
		return getSharedPreferences("Picas", Context.MODE_PRIVATE).getString("servidor", getString(R.string.servidor));
	}

	static boolean isloading = false, isloading4 = false;

	static InterstitialAd interstitial = null;
	static InterstitialAd interstitial4 = null;

	/**
	 * Fetches the player's totals from the records server. A JSON reply replaces the totals, marks
	 * the chain finished, merges server-pending amounts and checks achievements; any other outcome
	 * lets onPostExecute start the leaderboard chain.
	 */
	class getSQL extends AsyncTask<String, Void, String> {

		/**
		 * Activity passed at creation, used to build Games clients from the background thread.
		 */
		private Context context;

		public getSQL(Context context) {
			this.context = context;
		}

		// metodo doInBackGroud
		@Override
		protected String doInBackground(String... arg0) {

			HttpURLConnection conn = null;

			// servidor remoto
			try {
				// Form body for the POST: username is the player id and playername the display
				// name, both URL-encoded as UTF-8.
				URL url = new URL(servidor() + "/php/PS_GET.php");
				conn = (HttpURLConnection) url.openConnection();

				// Enabling output turns the request into a POST carrying the form body.
				conn.setDoOutput(true);

				String username = arg0[0];

				String data = URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(username, "UTF-8");

				data += "&" + URLEncoder.encode("playername", "UTF-8") + "="
						+ URLEncoder.encode(cplayern, "UTF-8");

				Depuracion2("PG_sql_get_1:" + data, false);

				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line = null;
				Depuracion2("PG_sql_w", false);
				// Leer Server Response
				line = reader.readLine();
				// Only the first reply line is read, and it must be one JSON object.
				if (line != null) {
					// Append server response in string
					Depuracion2("PG_sql_line:" + line, false);
					sb.append(line);

					// A reply arriving after server data was already applied is ignored, and the
					// method returns null.
					if (!sqldat) {
						JSONObject jObj = null;
						jObj = new JSONObject(sb.toString());

						// getInt on each field: a missing key or a non-numeric value throws, which
						// the catch turns into sqldat false and the leaderboard chain.
						part = jObj.getInt("PJ");
						gan = jObj.getInt("PG");

						perd = jObj.getInt("PP");

						nman = jObj.getInt("MJ");

						def = jObj.getInt("Def");
						exc = jObj.getInt("Exc");
						aci = jObj.getInt("Aci");
						mjpar = jObj.getInt("MejP");
						prpar = jObj.getInt("PeorP");
						// Marking every step done stops the leaderboard chain; callbacks still in
						// flight fail their initcpu check.
						sqldat = true;
						initcpu = numrec;
						initonl = onumrec;
						// Adds the amounts earned while the server was unreachable and uploads
						// them if any changed.
						actpendSQL();

						if (isSignedIn()) {
							// Same achievement thresholds as the leaderboard path, applied to the
							// server totals.
							if (part >= 100 && gan > part / 2)
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.unlockImmediate(getString(R.string.achievement_win_more_matches_than_opponents));

							if (nman >= 100 && aci > nman / 2)
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.unlockImmediate(
												getString(R.string.achievement_making_50_bids));

							if (mjpar <= 150)
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.unlockImmediate(
												getString(R.string.achievement_win_match_100_or_more));
							if (mjpar <= 0)
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.unlockImmediate(
												getString(R.string.achievement_win_match_250_or_more));
							if (mjpar <= -150)
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.unlockImmediate(
												getString(R.string.achievement_win_match_400_or_more));

							if (aci > 0) {
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.unlockImmediate(
												getString(R.string.achievement_making_the_bid));
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.setStepsImmediate(
												getString(R.string.achievement_making_the_bid_1000_times),
												(int) aci);
							}

							// The won-matches steps are set only if an own leaderboard score was
							// already read earlier in this process.
							if (gan > 0 && isSignedIn() && leido != -1)
								Games.getAchievementsClient(
										context,
										GoogleSignIn
												.getLastSignedInAccount(context))
										.setStepsImmediate(
												getString(R.string.achievement_win_100_matches),
												(int) gan);

						}

						// Runs on the UI thread. With sqldat set and initcpu at numrec,
						// actualizacpu here only resets the retry count under the current minrec
						// and numrec values.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								actualizacpu();
								actualizaonl();
							}

						});

						reader.close();
						return sb.toString();
					}

				}
				reader.close();
				// No reply line, or data already applied, returns null and leaves sqldat
				// unchanged.
				return null;

			} catch (Exception ex) {
				// Any network, encoding or JSON failure leaves no server data, so onPostExecute
				// falls back to the leaderboards.
				sqldat = false;
				return new String("Exception2: " + ex.getMessage());
			} finally {

				if (conn != null) {
					// Closes the connection on every path, including early returns and exceptions.
					conn.disconnect();

				}
			}
		}

		// metodo onPostExecute
		protected void onPostExecute(String result) {

			// When sqldat is still false, the leaderboard chain starts, but only if no step has
			// run yet. onPostExecute is already on the UI thread, so runOnUiThread runs the block
			// at once.
			if (!sqldat) // vacio
				if (initcpu == 0)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Depuracion2("get_nodata", false);
								lPJ_CPU();
							} catch (SecurityException se) {
								// usuario revoca registro
								desconectabotones();
							}
						}
					});

		}

		// metodo onPreExecute
		@Override
		protected void onPreExecute() {
		}

	}

	/**
	 * Inserts the player's totals on the server when no server data was loaded. An empty player id
	 * is refused before any connection is opened.
	 */
	class guardSQL extends AsyncTask<String, Void, String> {

		public guardSQL() {
		}

		// metodo doInBackGroud
		@Override
		protected String doInBackground(String... arg0) {

			HttpURLConnection conn = null;

			// servidor remoto
			try {
				String username = arg0[0];

				if (username.equals("")) {
					Depuracion2("Error_cplayer", false);
					return new String("Error_cplayer");
				}

				Depuracion2("sql_guard", false);

				URL url = new URL(servidor() + "/php/PS_INS.php");
				conn = (HttpURLConnection) url.openConnection();

				conn.setDoOutput(true);

				// ONL
				String data = URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(username, "UTF-8");

				data += "&" + URLEncoder.encode("playername", "UTF-8") + "="
						+ URLEncoder.encode(cplayern, "UTF-8");

				// A fixed VC field of 15 is sent with every insert and update.
				data += "&" + URLEncoder.encode("VC", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(15), "UTF-8");

				// Field names match the keys getSQL reads back, so a later fetch returns these
				// totals.
				data += "&" + URLEncoder.encode("PJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(part), "UTF-8");
				data += "&" + URLEncoder.encode("PG", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(gan), "UTF-8");
				data += "&" + URLEncoder.encode("PP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(perd), "UTF-8");
				data += "&" + URLEncoder.encode("MJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(nman), "UTF-8");
				data += "&" + URLEncoder.encode("Aci", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(aci), "UTF-8");
				data += "&" + URLEncoder.encode("Def", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(def), "UTF-8");
				data += "&" + URLEncoder.encode("Exc", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(exc), "UTF-8");
				data += "&" + URLEncoder.encode("MejP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mjpar), "UTF-8");
				data += "&" + URLEncoder.encode("PeorP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(prpar), "UTF-8");

				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line = null;

				// Leer Server Response
				line = reader.readLine();
				if (line != null) {
					// Append server response in string
					sb.append(line);
				}
				reader.close();

				// Returns the first reply line, empty if there is none, or an Exception2 text;
				// only "1" counts as success.
				return sb.toString();

			} catch (Exception ex) {

				return new String("Exception2: " + ex.getMessage());
			} finally {

				if (conn != null) {
					conn.disconnect();

				}
			}
		}

		// metodo onPostExecute
		protected void onPostExecute(String result) {

			Depuracion2("PG_sql_g2:" + result, false);
			// Success means the uploaded totals already include the server-pending amounts, so
			// those are cleared and saved without another upload.
			if (result.equals("1")) {
				Depuracion2("PG_sql_g_ok:" + result, false);
				sppart = defrec;
				spgan = defrec;
				spperd = defrec;
				spmjpar = defrecp;
				spprpar = defrecp;
				spnman = defrec;
				spexc = defrec;
				spdef = defrec;
				spaci = defrec;

				guardrecords(false); // elimina variables sql
			}

		}

		// metodo onPreExecute
		@Override
		protected void onPreExecute() {
		}

	}

	/**
	 * Update counterpart of guardSQL, posting the same fields to PS_UPD.php. It is started from
	 * actpendSQL, and from guardrecords once server data exists.
	 */
	class actSQL extends AsyncTask<String, Void, String> {

		public actSQL() {
		}

		// metodo doInBackGroud
		@Override
		protected String doInBackground(String... arg0) {

			HttpURLConnection conn = null;

			// servidor remoto
			try {
				String username = arg0[0];

				if (username.equals("")) {
					Depuracion2("Error_cplayer_upd", false);
					return new String("Error_cplayer_upd");
				}

				URL url = new URL(servidor() + "/php/PS_UPD.php");
				conn = (HttpURLConnection) url.openConnection();

				conn.setDoOutput(true);

				// ONL
				String data = URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(username, "UTF-8");

				data += "&" + URLEncoder.encode("playername", "UTF-8") + "="
						+ URLEncoder.encode(cplayern, "UTF-8");

				data += "&" + URLEncoder.encode("VC", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(15), "UTF-8");

				data += "&" + URLEncoder.encode("PJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(part), "UTF-8");
				data += "&" + URLEncoder.encode("PG", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(gan), "UTF-8");
				data += "&" + URLEncoder.encode("PP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(perd), "UTF-8");
				data += "&" + URLEncoder.encode("MJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(nman), "UTF-8");
				data += "&" + URLEncoder.encode("Aci", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(aci), "UTF-8");
				data += "&" + URLEncoder.encode("Def", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(def), "UTF-8");
				data += "&" + URLEncoder.encode("Exc", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(exc), "UTF-8");
				data += "&" + URLEncoder.encode("MejP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mjpar), "UTF-8");
				data += "&" + URLEncoder.encode("PeorP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(prpar), "UTF-8");

				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line = null;

				// Leer Server Response
				line = reader.readLine();
				if (line != null) {
					// Append server response in string
					sb.append(line);
				}
				reader.close();

				return sb.toString();

			} catch (Exception ex) {

				Depuracion2("Exception2(actSQL_rec): " + ex.getMessage(), false);
				return new String("Exception2: " + ex.getMessage());
			} finally {

				if (conn != null) {
					conn.disconnect();

				}
			}
		}

		// metodo onPostExecute
		protected void onPostExecute(String result) {

			Depuracion2("actSQL_rec:" + result, false);
			// On "1", the sp amounts are cleared, leaderboard pending values are flushed if the
			// chain is finished, and everything is saved without another upload.
			if (result.equals("1")) {

				sppart = defrec;
				spgan = defrec;
				spperd = defrec;
				spmjpar = defrecp;
				spprpar = defrecp;
				spnman = defrec;
				spexc = defrec;
				spdef = defrec;
				spaci = defrec;
				// enviar records pendientes
				if (initcpu == numrec)
					actpend();

				guardrecords(false); // elimina variables sql

			}

		}

		// metodo onPreExecute
		@Override
		protected void onPreExecute() {

		}

	}

}
