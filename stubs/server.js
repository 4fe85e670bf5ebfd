// Starts, in one process on this machine, the servers the app talks to (see README): the real
// Parse Server on PostgreSQL at /parse, the order web API stand-in at /api (api.js), the maps web
// services stand-in at /maps/api (maps.js), and POST /test/billing, by which a test's own call
// sets the billing stand-in to pay. public/ holds the seed's pictures (/media), the website and the
// terms and privacy pages: plain placeholders.
const path = require('path');
const fs = require('fs');
const express = require('express');
const { ParseServer } = require('parse-server');
const Parse = require('parse/node');
const billing = require('./billing');
const seed = require('./seed.json');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const keys = { appId: 'usrapp', clientKey: 'usrapp-client', masterKey: 'usrapp-master', webKey: 'TEST-123', mapsKey: 'local-maps-key' };
const runDir = path.join(__dirname, 'run');
fs.mkdirSync(runDir, { recursive: true });

async function main() {
  const parseServer = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://usrapp:usrapp@127.0.0.1:5432/usrapp',
    appId: keys.appId,
    clientKey: keys.clientKey,
    masterKey: keys.masterKey,
    serverURL,
    publicServerURL: serverURL,
    appName: 'usrapp',
    verifyUserEmails: false,
    directAccess: false,
    logsFolder: path.join(runDir, 'logs'),
    emailAdapter: require('./mail')({ file: path.join(runDir, 'mail.log') }),
    auth: {
      google: { module: require('./social-auth')('google') },
      facebook: { module: require('./social-auth')('facebook') },
    },
  });
  await parseServer.start();
  Parse.initialize(keys.appId, undefined, keys.masterKey);
  Parse.serverURL = serverURL;

  const app = express();
  app.use('/parse', parseServer.app);
  app.use('/api', require('./api')(express, seed, keys.webKey));
  app.use('/maps/api', require('./maps')(express, seed, keys.mapsKey));
  app.use(express.static(path.join(__dirname, 'public'), { extensions: ['html'] }));
  app.post('/test/billing', express.json(), (req, res) => {
    billing.setPaying(req.body.pay);
    res.json({ pay: req.body.pay === true });
  });
  app.listen(port, '127.0.0.1', () => console.log(`servers listening on ${port}`));
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
